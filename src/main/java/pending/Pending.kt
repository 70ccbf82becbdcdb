/*
 * An untyped CompletableFuture for results that arrive later.
 */
package pending

import java.util.concurrent.CompletableFuture

class PendingValue : CompletableFuture<Any?>()
