/*
 * Declares an API client marker and a callback that sets a task's result; a second result for the
 * same task throws.
 */
package results

import com.google.android.gms.tasks.TaskCompletionSource

interface ApiClient

/** Completes the task with the service's answer. */
class TaskResultCallback(private val source: TaskCompletionSource<*>) {
    @Suppress("UNCHECKED_CAST")
    fun onResult(result: Any?) = (source as TaskCompletionSource<Any?>).setResult(result)
}
