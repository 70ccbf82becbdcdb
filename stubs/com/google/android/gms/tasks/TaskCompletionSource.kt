// Stand-in for Google Play services' TaskCompletionSource (not served by Maven Central).
package com.google.android.gms.tasks

class TaskCompletionSource<T> {
    @JvmField
    var result: T? = null

    fun setResult(value: T) {
        result = value
    }
}
