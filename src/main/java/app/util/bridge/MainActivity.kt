/*
 * Sets up the app's only activity: a blank view, an in-process message bus behind ExecutorBridge,
 * and method channels for restoration, mouse cursors and connectivity, each a DelegatingHandler
 * around its backing object. onCreate registers every channel before handing saved bytes to
 * RestorationState, so a get held for data is answered then. A render surface over the view is
 * attached to a fresh renderer and follows onResume and onDestroy. onSaveInstanceState writes the
 * restoration bytes under one bundle key, which the next onCreate reads back.
 */
package app.util.bridge

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.PointerIcon
import android.view.View
import channels.DefaultCodec
import connectivity.ConnectivityChecker
import cursor.CursorChannel
import engine.ExecutorBridge
import engine.MessengerDelegate
import io.flutter.embedding.engine.renderer.FlutterRenderer
import messaging.ChannelHandle
import restoration.RestorationState

interface RenderSurfaceHolder {
    fun attach(renderer: FlutterRenderer?)

    fun detach()

    fun onResume()
}

class StillCapture

/** The view that a renderer draws into; [displayListener] shows it once a frame is drawn. */
class SurfaceState(val view: View) {
    var renderer: FlutterRenderer? = null
    val displayListener = Runnable { view.alpha = 1.0f }
}

class CursorController(private val view: View) {
    /** Shows the system pointer icon of a cursor kind; an unknown kind is refused. */
    fun setSystemCursor(kind: String?) {
        // A null or unlisted kind has no entry, so the call throws; over the channel this comes
        // back as an error reply.
        val type = CURSORS[kind] ?: throw IllegalArgumentException("unknown cursor kind $kind")
        view.pointerIcon = PointerIcon.getSystemIcon(view.context, type)
    }

    private companion object {
        /**
         * Maps the kind names sent on the cursor channel to platform pointer icon types; "click",
         * for example, gives TYPE_HAND.
         */
        val CURSORS = mapOf(
            "none" to PointerIcon.TYPE_NULL,
            "basic" to PointerIcon.TYPE_ARROW,
            "click" to PointerIcon.TYPE_HAND,
            "text" to PointerIcon.TYPE_TEXT,
            "forbidden" to PointerIcon.TYPE_NO_DROP,
            "wait" to PointerIcon.TYPE_WAIT,
            "help" to PointerIcon.TYPE_HELP,
            "precise" to PointerIcon.TYPE_CROSSHAIR,
            "grab" to PointerIcon.TYPE_GRAB,
            "grabbing" to PointerIcon.TYPE_GRABBING,
            "move" to PointerIcon.TYPE_ALL_SCROLL
        )
    }
}

class MainActivity : Activity() {
    lateinit var executor: ExecutorBridge
    lateinit var system: DelegatingHandler
    private lateinit var restoration: RestorationState
    private lateinit var surface: DelegatingHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View(this)
        setContentView(view)
        executor = ExecutorBridge(MessengerDelegate())
        // Creating it registers nothing: after start the bus holds only the three channels below.
        system = DelegatingHandler(executor)
        restoration = RestorationState(true)
        val handlers = mapOf(
            "flutter/restoration" to DelegatingHandler(restoration, 2),
            "flutter/mousecursor" to DelegatingHandler(CursorChannel(CursorController(view)), 15),
            "dev.fluttercommunity.plus/connectivity" to
                DelegatingHandler(ConnectivityChecker(getSystemService(ConnectivityManager::class.java)), 6)
        )
        for ((name, handler) in handlers) {
            ChannelHandle(executor, name, DefaultCodec.INSTANCE, null, 0).setMethodCallHandler(handler)
        }
        restoration.provideData(savedInstanceState?.getByteArray(RESTORATION_KEY))
        surface = DelegatingHandler(SurfaceState(view), 3)
        surface.attach(FlutterRenderer())
    }

    override fun onResume() {
        super.onResume()
        surface.onResume()
    }

    override fun onDestroy() {
        // Detaches before the activity is torn down, so frames drawn afterwards no longer show the
        // view.
        surface.detach()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putByteArray(RESTORATION_KEY, restoration.data)
    }

    private companion object {
        const val RESTORATION_KEY = "restoration"
    }
}
