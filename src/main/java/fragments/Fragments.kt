/*
 * Queues pending fragment launches by who and request code beside a store used to route activity
 * results.
 */
package fragments

import android.app.Fragment
import java.util.ArrayDeque

class PendingLaunch(val who: String, val requestCode: Int)

/** Fragments by their "who" id. */
class FragmentStore : HashMap<String, Fragment>() {
    fun findByWho(who: String): Fragment? = get(who)
}

class FragmentRegistry {
    val launches = ArrayDeque<PendingLaunch>()
    val store = FragmentStore()
}
