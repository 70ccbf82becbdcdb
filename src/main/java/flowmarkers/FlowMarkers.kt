/*
 * Provides a unique sentinel object, compared by identity, for null.
 */
package flowmarkers

object NullMarker {
    @JvmField
    val NULL = Any()
}
