/*
 * Declares callbacks for future outcomes and a helper returning an already completed PendingValue.
 */
package futures

import pending.PendingValue

interface AsyncTransform {
    fun apply(input: Any?): PendingValue
}

interface ResultListener {
    fun onSuccess(value: Any?)

    fun onFailure(error: Throwable)
}

object FutureHelpers {
    @JvmStatic
    fun immediate(value: Any?) = PendingValue().apply { complete(value) }
}
