/*
 * Routes bus messages in-process: MessengerDelegate keeps one handler per channel name and runs it
 * inside send, and ExecutorBridge exposes it as a MessageBus through a DelegatingHandler.
 */
package engine

import app.util.bridge.DelegatingHandler
import channels.MessageBus
import channels.MessageHandler
import channels.QueueOptions
import channels.ReplyCallback
import com.google.firebase.firestore.TaskQueue
import java.nio.ByteBuffer

/** Holds one message handler per channel name and hands each message to it. */
class MessengerDelegate {
    val handlers = HashMap<String?, MessageHandler>()

    fun setMessageHandler(channel: String?, handler: MessageHandler?, taskQueue: TaskQueue?) {
        // A null handler unregisters the channel; registering again replaces the earlier handler.
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Hands the message to the channel's handler and its reply to the callback; null when no handler. */
    fun send(channel: String?, message: ByteBuffer?, callback: ReplyCallback?) {
        val handler = handlers[channel]
        if (handler == null) {
            callback?.reply(null)
        } else {
            // The callback hears back only when the handler replies; a handler that holds its
            // reply leaves the callback waiting.
            handler.onMessage(message) { reply -> callback?.reply(reply) }
        }
    }

    fun makeBackgroundTaskQueue(options: QueueOptions?) = TaskQueue()
}

class ExecutorBridge(val messenger: MessengerDelegate) {
    val messageBus: MessageBus = DelegatingHandler(messenger, 1)
}
