/*
 * Declares an untyped result callback and an activity result holder.
 */
package activity

import android.content.Intent

interface ResultCallback {
    fun onResult(result: Any?)
}

class ResultData(val resultCode: Int, val data: Intent?)
