/*
 * Defines the message plumbing: a MessageBus hands byte buffers to the handler registered for a
 * channel name, which answers through a ReplyCallback, and method channels built on it carry Call
 * objects to a CallHandler. DefaultCodec turns values into parcel bytes and back; encode and
 * decode must pair, since decode reads one value from the buffer's remaining bytes and consumes
 * them. Its single shared instance is INSTANCE.
 */
package channels

import android.os.Parcel
import java.nio.ByteBuffer

class Call(val method: String, val arguments: Any?)

interface CallResult

interface CallHandler {
    fun onMethodCall(methodCall: Call, result: CallResult)
}

fun interface ReplyCallback {
    fun reply(reply: ByteBuffer?)
}

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback)
}

class QueueOptions

interface MessageBus {
    fun send(channel: String?, message: ByteBuffer?)

    fun send(channel: String?, message: ByteBuffer?, callback: ReplyCallback?)

    fun setMessageHandler(channel: String?, handler: MessageHandler?)

    fun setMessageHandler(channel: String?, handler: MessageHandler?, taskQueue: com.google.firebase.firestore.TaskQueue?)

    fun makeBackgroundTaskQueue(options: QueueOptions?): com.google.firebase.firestore.TaskQueue
}

/**
 * Encodes values as parcels: a call is the list [method, arguments], a success reply [value] and an
 * error reply [code, message, details].
 */
class DefaultCodec private constructor() {
    fun encode(value: Any?): ByteBuffer {
        val parcel = Parcel.obtain()
        parcel.writeValue(value)
        val bytes = parcel.marshall()
        parcel.recycle()
        return ByteBuffer.wrap(bytes)
    }

    fun decode(buffer: ByteBuffer): Any? {
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // Unmarshalling leaves the position at the end, so it is reset before the value is read.
        parcel.setDataPosition(0)
        val value = parcel.readValue(javaClass.classLoader)
        parcel.recycle()
        return value
    }

    companion object {
        @JvmField
        val INSTANCE = DefaultCodec()
    }
}
