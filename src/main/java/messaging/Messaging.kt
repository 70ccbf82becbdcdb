/*
 * Follows DefaultCodec's list shapes: a call's method and arguments are items 0 and 1, success
 * encodes as a one-item list, an error as three items. Setting a null handler clears the channel
 * on the bus.
 */
package messaging

import channels.Call
import channels.CallHandler
import channels.DefaultCodec
import channels.MessageHandler
import com.google.firebase.firestore.TaskQueue
import engine.ExecutorBridge
import replies.Reply

/** A method channel: decodes calls sent on [name] for its handler and encodes the handler's replies. */
class ChannelHandle(
    private val executor: ExecutorBridge?,
    private val name: String,
    private val codec: DefaultCodec,
    private val taskQueue: TaskQueue?,
    kind: Int
) {
    fun setMethodCallHandler(handler: CallHandler?) {
        executor!!.messageBus.setMessageHandler(name, handler?.let {
            MessageHandler { message, callback ->
                val call = codec.decode(message!!) as List<*>
                it.onMethodCall(Call(call[0] as String, call[1]), object : Reply {
                    override fun success(value: Any?) = callback.reply(codec.encode(listOf(value)))

                    override fun error(code: String, message: String?, details: Any?) =
                        callback.reply(codec.encode(listOf(code, message, details)))

                    // Replies with no bytes, unlike success(null), which sends [null].
                    override fun notImplemented() = callback.reply(null)
                })
            }
        }, taskQueue)
    }
}
