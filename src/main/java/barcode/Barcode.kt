/*
 * Checks by reflection whether the bundled barcode creator class loads; a missing class gives
 * false instead of throwing.
 */
package barcode

object ModuleCheck {
    /** Whether the bundled barcode model's entry class is on the class path. */
    @JvmStatic
    fun usesBundledModel(): Boolean {
        return try {
            Class.forName("com.google.mlkit.vision.barcode.bundled.internal.ThickBarcodeScannerCreator")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
