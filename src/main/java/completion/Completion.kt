/*
 * A CompletableFuture completed by set with a value or fail.
 */
package completion

import java.util.concurrent.CompletableFuture

class ResultSink : CompletableFuture<Any?>() {
    fun set(value: Any?) = complete(value)

    fun fail(error: Throwable) = completeExceptionally(error)
}
