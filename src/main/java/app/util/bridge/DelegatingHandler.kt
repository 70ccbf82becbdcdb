/*
 * Acts as one of several unrelated handlers, chosen by the integer kind given at construction,
 * with target holding the state that role works on. Each constructor sets kind and target
 * together, and every method later casts target to the type its own role expects, so a method
 * called on an instance built for another role fails with a ClassCastException. Only onMethodCall
 * and toString branch on kind; the remaining methods assume the caller picked the matching role.
 * The capture roles share a MutableOptions bundle that is checked and tagged once, at
 * construction, before mutableConfig or buildConfig read it.
 */
package app.util.bridge

import activity.ResultCallback
import activity.ResultData
import barcode.ModuleCheck
import branching.NoBranchMatched
import cachestate.CacheState
import cachestate.CachedData
import cachestate.Closed
import cachestate.ReadFailure
import cachestate.Uninitialized
import callbacks.Consumer
import camera.CaptureMode
import camera.CaptureOptions
import camera.ConfigBuilder
import camera.EditableConfig
import camera.MutableOptions
import camera.OptionsSnapshot
import camera.QuirkSet
import camera.UseCaseOptions
import channels.Call
import channels.CallHandler
import channels.CallResult
import channels.DefaultCodec
import channels.MessageBus
import channels.MessageHandler
import channels.QueueOptions
import channels.ReplyCallback
import characteristics.CharacteristicsCompat
import checks.Checks
import completion.ResultSink
import connectivity.ConnectivityChecker
import cursor.CursorChannel
import datasource.SourceInputStream
import dynamicrange.ProfilesWrapper
import dynamicrange.StandardRanges
import engine.ExecutorBridge
import engine.MessengerDelegate
import flow.StateHolder
import flowmarkers.NullMarker
import fragments.FragmentRegistry
import functions.Mapper
import futures.AsyncTransform
import futures.FutureHelpers
import futures.ResultListener
import images.DecodeOptions
import images.HeaderListener
import loading.ManifestParser
import localization.LocaleSupport
import manifest.StreamingManifest
import manifest.StreamingManifestParser
import messaging.ChannelHandle
import parsing.ParseFailure
import pending.PendingValue
import replies.Reply
import requests.RequestOptions
import restoration.RestorationState
import results.ApiClient
import results.TaskResultCallback
import targeting.TargetOptions

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.hardware.camera2.CameraCharacteristics
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk

import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.internal.mlkit_vision_barcode.zzra
import com.google.android.gms.internal.mlkit_vision_barcode.zzrb
import com.google.android.gms.internal.mlkit_vision_barcode.zzrd
import com.google.android.gms.internal.mlkit_vision_barcode.zzrs
import com.google.android.gms.internal.mlkit_vision_barcode.zzwe
import com.google.android.gms.internal.mlkit_vision_barcode.zzwo
import com.google.android.gms.internal.mlkit_vision_barcode.zzws
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.TaskQueue

import io.flutter.embedding.engine.renderer.FlutterRenderer

import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException

import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Multi-purpose handler; [kind] selects which role an instance plays and what [target] holds.
 */
open class DelegatingHandler : ConfigBuilder, AsyncTransform, ResultCallback, ResultListener, zzwo, CallHandler,
    RenderSurfaceHolder, Consumer, MessageBus, com.google.android.gms.common.internal.e_2, ManifestParser,
    com.google.android.gms.common.api.internal.s_2 {
    /**
     * Read only by onMethodCall and toString; the int constructor may overwrite the requested
     * value with 0.
     */
    @JvmField
    var kind: Int
    /**
     * Role state; its runtime type must match what the called method casts it to.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(obj: Any?, kind: Int) {
        this.kind = kind
        this.target = obj
    }

    /**
     * Stores only the request options, under kind 21, for accept to cast back later.
     */
    constructor(client: ApiClient?, request: RequestOptions?) {
        this.kind = 21
        this.target = request
    }

    /**
     * Kind 17; target is a ChannelHandle on the "flutter/system" channel using DefaultCodec.
     */
    constructor(executor: ExecutorBridge?) {
        this.kind = 17
        this.target = ChannelHandle(executor, "flutter/system", DefaultCodec.INSTANCE, null, 25)
    }

    constructor(quirks: QuirkSet) {
        this.kind = 26
        // The cast is nullable, so target is null when the quirk set has no such quirk.
        this.target =
            quirks.get(CaptureSessionOnClosedNotCalledQuirk::class.java) as CaptureSessionOnClosedNotCalledQuirk?
    }

    /**
     * Kind 19 gets an XmlPullParserFactory for parse, 22 a list for add and toString, and 27 a
     * StateHolder starting at Uninitialized for currentState and updateState. Any other value
     * becomes the image capture role, so DelegatingHandler(5) ends with kind 0.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind != 19) {
            if (kind != 22) {
                if (kind == 27) {
                    this.target = StateHolder(Uninitialized.INSTANCE)
                } else {
                    // Any other kind becomes an image capture configuration.
                    val bundle = MutableOptions.create()
                    // Reset to 0 so the capture role has the same kind as one built from a bundle.
                    this.kind = 0
                    this.target = bundle
                    val classOption = TargetOptions.TARGET_CLASS
                    // Only a missing class or StillCapture itself is accepted; any other class
                    // throws below.
                    val cls = bundle.retrieve(classOption, null) as Class<*>?
                    if (cls == null || cls == StillCapture::class.java) {
                        bundle.insert(UseCaseOptions.CAPTURE_TYPE, CaptureMode.IMAGE_CAPTURE)
                        bundle.insert(classOption, StillCapture::class.java)
                        val nameOption = TargetOptions.TARGET_NAME
                        if (bundle.retrieve(nameOption, null) == null) {
                            // The generated name is the canonical class name, a dash and a random
                            // UUID, and is added only when no name is set, so a name already in
                            // the bundle is kept.
                            bundle.insert(nameOption, StillCapture::class.java.canonicalName + "-" + UUID.randomUUID())
                        }
                    } else {
                        throw IllegalArgumentException("Invalid target class configuration for " + this + ": " + cls)
                    }
                }
            } else {
                this.target = ArrayList<Any?>()
            }
        } else {
            try {
                this.target = XmlPullParserFactory.newInstance()
            } catch (e: XmlPullParserException) {
                throw RuntimeException("Couldn't create XmlPullParserFactory instance", e)
            }
        }
    }

    /**
     * Applies the same class check and tagging to a caller-supplied bundle, which target then
     * refers to.
     */
    constructor(bundle: MutableOptions) {
        this.kind = 0
        this.target = bundle
        val classOption = TargetOptions.TARGET_CLASS
        val cls = bundle.retrieve(classOption, null) as Class<*>?
        if (cls == null || cls == StillCapture::class.java) {
            bundle.insert(UseCaseOptions.CAPTURE_TYPE, CaptureMode.IMAGE_CAPTURE)
            bundle.insert(classOption, StillCapture::class.java)
            val nameOption = TargetOptions.TARGET_NAME
            if (bundle.retrieve(nameOption, null) == null) {
                bundle.insert(nameOption, StillCapture::class.java.canonicalName + "-" + UUID.randomUUID())
            }
        } else {
            throw IllegalArgumentException("Invalid target class configuration for " + this + ": " + cls)
        }
    }

    companion object {
        @JvmStatic
        fun fromCameraCharacteristics(characteristics: CharacteristicsCompat): DelegatingHandler {
            // Before API 33 the characteristics are not read and the default ranges are returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return StandardRanges.DEFAULT
            }
            val profiles =
                characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES)
            // A device that reports no dynamic range profiles also gets the default ranges.
            return if (profiles == null) {
                StandardRanges.DEFAULT
            } else {
                // The early return above already ensures API 33 or higher, so this check cannot
                // fail on this path.
                Checks.ensure(
                    "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                )
                // The wrapped profiles become the target of a kind 25 handler.
                DelegatingHandler(ProfilesWrapper(profiles), 25)
            }
        }

        @JvmStatic
        fun isDialKey(ch: Int): Boolean {
            if ('0'.code <= ch && ch <= '9'.code) {
                return true
            }
            return ch == '#'.code || ch == '*'.code
        }
    }

    /**
     * The messenger methods forward to the MessengerDelegate target; the overloads without a queue
     * or callback pass null.
     */
    override fun setMessageHandler(channel: String?, handler: MessageHandler?, taskQueue: TaskQueue?) {
        (target as MessengerDelegate).setMessageHandler(channel, handler, taskQueue)
    }

    /**
     * The completion source is wrapped in a TaskResultCallback and passed with the stored request
     * to the service from the client, which must be a zzp whose service is a zzs.
     */
    override fun accept(client: Any?, completion: Any?) {
        val request = target as RequestOptions
        val service = client as zzp
        val source = completion as TaskCompletionSource<*>
        val callback = TaskResultCallback(source)
        (service.getService() as zzs).zzc(callback, request)
    }

    /**
     * The Mapper runs synchronously and its result is wrapped by FutureHelpers.immediate; an
     * exception from the mapper leaves this method instead of being wrapped.
     */
    override fun apply(input: Any?): PendingValue {
        return FutureHelpers.immediate((target as Mapper).apply(input))
    }

    override fun makeBackgroundTaskQueue(options: QueueOptions?): TaskQueue {
        return (target as MessengerDelegate).makeBackgroundTaskQueue(options)
    }

    /**
     * pollLast takes the most recent launch, so results pair with launches in last-in, first-out
     * order; the record is removed even when no fragment matches its who.
     */
    override fun onResult(result: Any?) {
        val activityResult = result as ResultData
        val registry = target as FragmentRegistry
        val launch = registry.launches.pollLast()
        if (launch == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this)
            return
        }
        val who = launch.who
        val requestCode = launch.requestCode
        val fragment = registry.store.findByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who)
            return
        }
        fragment.onActivityResult(requestCode, activityResult.resultCode, activityResult.data)
    }

    override fun send(channel: String?, message: ByteBuffer?) {
        (target as MessengerDelegate).send(channel, message, null)
    }

    /**
     * The display listener is taken off the old renderer before the swap; the new renderer gets it
     * only on the next onResume.
     */
    override fun attach(renderer: FlutterRenderer?) {
        val state = target as SurfaceState
        val current = state.renderer
        if (current != null) {
            current.removeIsDisplayingFlutterUiListener(state.displayListener)
        }
        state.renderer = renderer
    }

    override fun setMessageHandler(channel: String?, handler: MessageHandler?) {
        (target as MessengerDelegate).setMessageHandler(channel, handler, null)
    }

    override fun mutableConfig(): EditableConfig {
        return target as MutableOptions
    }

    /**
     * Hides the view with alpha 0 and drops the renderer, so an onResume after detach registers
     * nothing.
     */
    override fun detach() {
        val state = target as SurfaceState
        state.view.setAlpha(0.0f)
        val current = state.renderer
        if (current != null) {
            current.removeIsDisplayingFlutterUiListener(state.displayListener)
        }
        state.renderer = null
    }

    override fun send(channel: String?, message: ByteBuffer?, callback: ReplyCallback?) {
        (target as MessengerDelegate).send(channel, message, callback)
    }

    /**
     * Appends "name=value"; add(3, "x") then add(null, "y") makes toString print [x=3, y=null].
     */
    fun add(value: Any?, name: String?) {
        (target as ArrayList<Any?>).add(name + "=" + value)
    }

    /**
     * A new pull parser is made per call, and null encoding leaves detection to the parser. An
     * XmlPullParserException caused by an IOException rethrows that IOException; any other becomes
     * ParseFailure.malformed.
     */
    @Throws(IOException::class)
    override fun parse(uri: Uri, input: SourceInputStream): Any? {
        try {
            val parser = (target as XmlPullParserFactory).newPullParser()
            parser.setInput(input, null)
            return StreamingManifestParser(uri.toString()).parseElement(parser) as StreamingManifest
        } catch (e: XmlPullParserException) {
            if (e.detail is IOException) {
                throw e.detail as IOException
            }
            throw ParseFailure.malformed(null, e)
        }
    }

    /**
     * Decode failures with IOException are logged and give null; other exceptions propagate.
     * HeaderListener receives this handler.
     */
    fun decode(buffer: ByteBuffer, options: DecodeOptions?): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        return try {
            ImageDecoder.decodeBitmap(source, HeaderListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            null
        }
    }

    override fun buildConfig(): UseCaseOptions {
        // Builds the capture options from a snapshot of the bundle held in target.
        return CaptureOptions(OptionsSnapshot.from(target as MutableOptions))
    }

    fun currentState(): CacheState? {
        val holder = target as StateHolder
        val value = StateHolder.STATE.get(holder)
        // The holder stores NullMarker.NULL in place of null; it is mapped back to null here.
        return (if (value === NullMarker.NULL) null else value) as CacheState?
    }

    override fun onMethodCall(methodCall: Call, result: CallResult) {
        when (kind) {
            // Kind 6 answers only "check", with the capability names of the active network; any
            // other method is not implemented.
            6 -> {
                if ("check" == methodCall.method) {
                    val connectivityManager = (target as ConnectivityChecker).manager as ConnectivityManager
                    val capabilities = ConnectivityChecker.capabilityNames(
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    )
                    (result as Reply).success(capabilities)
                } else {
                    (result as Reply).notImplemented()
                }
            }

            15 -> {
                val channel = target as CursorChannel
                if (channel.handler as CursorController? != null) {
                    val method = methodCall.method
                    try {
                        if (method == "activateSystemCursor") {
                            // Arguments must be a map with a "kind" string. A failure inside
                            // setSystemCursor replies "Error when setting cursors" and returns
                            // before success; other failures, such as a bad cast, reach the outer
                            // catch as "Unhandled error".
                            val cursorKind = (methodCall.arguments as HashMap<*, *>)["kind"] as String?
                            try {
                                channel.handler.setSystemCursor(cursorKind)
                            } catch (e: Exception) {
                                (result as Reply).error(
                                    "error",
                                    "Error when setting cursors: " + e.message,
                                    null
                                )
                                return
                            }
                            (result as Reply).success(true)
                        }
                    } catch (e: Exception) {
                        (result as Reply).error("error", "Unhandled error: " + e.message, null)
                    }
                }
            }

            else -> {
                // Every kind other than 6 and 15 is handled as the restoration role.
                val state = target as RestorationState
                val method = methodCall.method
                val arguments = methodCall.arguments
                if (method != "get") {
                    if (method != "put") {
                        (result as Reply).notImplemented()
                    } else {
                        // "put" replaces the stored bytes, with null allowed, and replies null.
                        state.data = arguments as ByteArray?
                        (result as Reply).success(null)
                    }
                } else {
                    // "get" marks the data as requested; if data is not yet provided and waiting
                    // is on, the reply is parked in pendingReply to be answered later, otherwise
                    // the packed data is sent at once.
                    state.dataRequested = true
                    if (!state.dataProvided && state.waitForData) {
                        state.pendingReply = result as Reply
                    } else {
                        val packed = RestorationState.packData(state.data)
                        (result as Reply).success(packed)
                    }
                }
            }
        }
    }

    /**
     * Registers the display listener on the current renderer, if any.
     */
    override fun onResume() {
        val state = target as SurfaceState
        val current = state.renderer
        if (current != null) {
            current.addIsDisplayingFlutterUiListener(state.displayListener)
        }
    }

    override fun onSuccess(value: Any?) {
        val list = value as List<*>
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the sink.
        val copy = ArrayList<Any?>(list)
        (target as ResultSink).set(copy)
    }

    /**
     * With a locale tag, lookup uses a context configured for that locale; without one, the
     * default context. An identifier of 0 means no string resource has that key, so null is
     * returned.
     */
    fun localizedString(key: String?, localeTag: String?): String? {
        val support = target as LocaleSupport
        var context = support.context
        if (localeTag != null) {
            val locale = LocaleSupport.parseLocale(localeTag)
            val configuration = Configuration(support.context.resources.configuration)
            configuration.setLocale(locale)
            context = support.context.createConfigurationContext(configuration)
        }
        val packageName = support.context.packageName
        val identifier = context.resources.getIdentifier(key, "string", packageName)
        if (identifier != 0) {
            return context.resources.getString(identifier)
        }
        return null
    }

    /**
     * Compare-and-set loop: ReadFailure or Uninitialized are always replaced, CachedData only by a
     * higher version, and Closed is never replaced. With stored version 3 and new version 2, the
     * loop writes back the old state. A null state throws NoBranchMatched.
     */
    fun updateState(newState: CacheState) {
        val holder = target as StateHolder
        var expected: Any?
        // Retry until the new state is swapped in atomically.
        do {
            expected = StateHolder.STATE.get(holder)
            if (expected === NullMarker.NULL) {
                expected = null
            }
            var current = expected as CacheState?
            if (current is ReadFailure || current == Uninitialized.INSTANCE) {
                current = newState
            } else if (current is CachedData) {
                if (newState.version > current.version) {
                    current = newState
                }
            } else if (current !is Closed) {
                throw NoBranchMatched()
            }
            // Null is turned back into the marker so the comparison matches what the holder
            // stores.
            if (expected == null) {
                expected = NullMarker.NULL
            }
        } while (!holder.compareAndSet(expected, current))
    }

    /**
     * Only a TimeoutException fails the sink; every other error completes it with an empty list.
     */
    override fun onFailure(error: Throwable) {
        val sink = target as ResultSink
        if (error is TimeoutException) {
            sink.fail(error)
            return
        }
        sink.set(Collections.EMPTY_LIST)
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 22 prints its name=value list; other kinds use the default text.
            22 -> (target as ArrayList<*>).toString()
            else -> super.toString()
        }
    }

    /**
     * Builds a zzwe through zzws.zzf from a zzrd whose model type is zzra.zzc when
     * ModuleCheck.usesBundledModel() is true and zzra.zzb otherwise, and whose nested zzrs carries
     * the zzrb held in target.
     */
    override fun zza(): zzwe {
        val event = zzrd()
        val modelType = if (ModuleCheck.usesBundledModel()) zzra.zzc else zzra.zzb
        val errorCode = target as zzrb
        event.zze(modelType)
        val loadEvent = zzrs()
        loadEvent.zzb(errorCode)
        event.zzh(loadEvent.zzc())
        return zzws.zzf(event)
    }
}
