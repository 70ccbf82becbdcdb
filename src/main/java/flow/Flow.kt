/*
 * Holds a state value changed atomically by identity compare-and-set through a field updater on
 * value.
 */
package flow

import flowmarkers.NullMarker
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A volatile value swapped atomically; null is stored as [NullMarker.NULL]. */
class StateHolder(initial: Any?) {
    @Volatile
    @JvmField
    var value: Any? = initial ?: NullMarker.NULL

    /**
     * Only the update is mapped, so a caller expecting an empty state must pass NullMarker.NULL,
     * not null, as expected.
     */
    fun compareAndSet(expected: Any?, update: Any?) = STATE.compareAndSet(this, expected, update ?: NullMarker.NULL)

    companion object {
        @JvmField
        val STATE: AtomicReferenceFieldUpdater<StateHolder, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateHolder::class.java, Any::class.java, "value")
    }
}
