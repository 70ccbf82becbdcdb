/*
 * Wraps camera dynamic range profiles and offers a standard-range-only default as a
 * DelegatingHandler.
 */
package dynamicrange

import android.hardware.camera2.params.DynamicRangeProfiles
import app.util.bridge.DelegatingHandler

class ProfilesWrapper(val profiles: DynamicRangeProfiles)

object StandardRanges {
    /** The standard dynamic range alone. */
    @JvmField
    val DEFAULT = DelegatingHandler(setOf(DynamicRangeProfiles.STANDARD), 25)
}
