/*
 * Throws IllegalStateException with the message when a condition fails.
 */
package checks

object Checks {
    @JvmStatic
    fun ensure(message: String, condition: Boolean) {
        check(condition) { message }
    }
}
