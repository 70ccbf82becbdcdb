/*
 * Three ways to answer a channel call: success, error, or notImplemented.
 */
package replies

import channels.CallResult

interface Reply : CallResult {
    fun success(value: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}
