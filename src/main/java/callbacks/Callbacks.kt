/*
 * Declares a two-argument callback taking a client and a completion.
 */
package callbacks

interface Consumer {
    fun accept(client: Any?, completion: Any?)
}
