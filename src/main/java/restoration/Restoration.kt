/*
 * Holds restoration bytes with the flags and held reply the restoration channel uses to answer a
 * get once data arrives.
 */
package restoration

import replies.Reply

class RestorationState(val waitForData: Boolean) {
    var data: ByteArray? = null
    var dataRequested = false
    var dataProvided = false
    var pendingReply: Reply? = null

    /** Takes the saved data and answers a get that was held for it. */
    fun provideData(bytes: ByteArray?) {
        data = bytes
        dataProvided = true
        pendingReply?.success(packData(bytes))
        // Cleared so a held reply is answered at most once.
        pendingReply = null
    }

    companion object {
        @JvmStatic
        fun packData(bytes: ByteArray?) = hashMapOf("enabled" to true, "data" to bytes)
    }
}
