/*
 * Checks DelegatingHandler in each of its roles under Robolectric: the activity's channels end to
 * end, the message bus, camera config and dynamic ranges, dial keys, FIDO and future results,
 * fragment result routing, the render surface, manifest and image decoding, localized strings,
 * debug text, cache state, barcode events and quirks. Channel tests go through send, which encodes
 * [method, args] with DefaultCodec and decodes each reply into a list; the bus answers
 * synchronously, so replies are there when send returns unless a handler holds one.
 */
package app.util.bridge

import activity.ResultData
import android.app.Activity.RESULT_OK
import android.app.Fragment
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.view.PointerIcon
import android.view.View
import android.view.ViewGroup
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import cachestate.*
import camera.*
import channels.DefaultCodec
import characteristics.CharacteristicsCompat
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.mlkit_vision_barcode.zzrb
import com.google.android.gms.tasks.TaskCompletionSource
import completion.ResultSink
import datasource.SourceInputStream
import dynamicrange.*
import engine.*
import fragments.*
import functions.Mapper
import io.flutter.embedding.engine.renderer.FlutterRenderer
import localization.LocaleSupport
import manifest.StreamingManifest
import messaging.ChannelHandle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers
import parsing.ParseFailure
import requests.RequestOptions
import restoration.RestorationState
import targeting.TargetOptions.TARGET_CLASS
import targeting.TargetOptions.TARGET_NAME
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class DelegatingHandlerTest {
    private val codec = DefaultCodec.INSTANCE
    private val connectivity = "dev.fluttercommunity.plus/connectivity"

    /** Sends a call on the bus; each reply decodes to [value], [code, message, details] or null. */
    private fun send(executor: ExecutorBridge, channel: String, method: String, args: Any? = null): List<Any?> {
        val replies = ArrayList<Any?>()
        // A held reply is added to the returned list later, which the restoration test relies on.
        executor.messageBus.send(channel, codec.encode(listOf(method, args))) { replies.add(it?.let(codec::decode)) }
        return replies
    }

    // Pulls the bytes from a get reply: a one-item success list holding a map with a data entry.
    private fun data(replies: List<Any?>) = ((replies.single() as List<*>)[0] as Map<*, *>)["data"] as ByteArray

    // Drives MainActivity through create, start, postCreate, resume and visible.
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun startRegistersChannelsAndRestoresData() {
        val controller = start()
        // Only the three app channels are registered; flutter/system is absent until a handler is
        // set on it.
        assertEquals(setOf("flutter/restoration", "flutter/mousecursor", connectivity), controller.get().executor.messenger.handlers.keys)
        // put answers success(null), which arrives encoded as [null].
        assertEquals(listOf(listOf(null)), send(controller.get().executor, "flutter/restoration", "put", byteArrayOf(1, 2)))
        // recreate runs onSaveInstanceState and a fresh onCreate, so the new activity's get
        // returns the bytes put earlier.
        controller.recreate()
        assertArrayEquals(byteArrayOf(1, 2), data(send(controller.get().executor, "flutter/restoration", "get")))
    }

    @Test
    fun restorationHoldsGetUntilDataIsProvided() {
        val executor = ExecutorBridge(MessengerDelegate())
        val state = RestorationState(true)
        ChannelHandle(executor, "r", codec, null, 0).setMethodCallHandler(DelegatingHandler(state, 2))
        // With waitForData true and no data yet, get is held and send returns an empty list.
        val replies = send(executor, "r", "get")
        assertTrue(replies.isEmpty())
        // provideData answers the held get into that same list.
        state.provideData(byteArrayOf(4))
        assertArrayEquals(byteArrayOf(4), data(replies))
        // A null reply, not [null], means delete is not implemented.
        assertEquals(listOf(null), send(executor, "r", "delete"))
    }

    @Test
    fun connectivityChannelNamesTransports() {
        val activity = start().get()
        // The shadow manager starts with a mobile network, so check succeeds with ["mobile"];
        // listen is not implemented and answers null.
        assertEquals(listOf(listOf(listOf("mobile"))), send(activity.executor, connectivity, "check"))
        assertEquals(listOf(null), send(activity.executor, connectivity, "listen"))
        // Without an active network the capabilities are null and the names fall back to ["none"].
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(listOf(listOf(listOf("none"))), send(activity.executor, connectivity, "check"))
    }

    @Test
    fun cursorChannelSetsPointerIcon() {
        val activity = start().get()
        // The activity's only content view is the one the cursor controller was built on.
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // click maps to TYPE_HAND and the call succeeds with true.
        assertEquals(listOf(listOf(true)), send(activity.executor, "flutter/mousecursor", "activateSystemCursor", hashMapOf("kind" to "click")))
        assertEquals(PointerIcon.TYPE_HAND, view.pointerIcon.type)
        val unknown = send(activity.executor, "flutter/mousecursor", "activateSystemCursor", hashMapOf("kind" to "x"))
        // The thrown message is prefixed into an error reply with null details.
        assertEquals(listOf(listOf("error", "Error when setting cursors: unknown cursor kind x", null)), unknown)
    }

    @Test
    fun systemChannelIsFlutterSystem() {
        val executor = ExecutorBridge(MessengerDelegate())
        (DelegatingHandler(executor).target as ChannelHandle).setMethodCallHandler(DelegatingHandler(RestorationState(false), 2))
        // An unknown method answers null, the notImplemented reply.
        assertEquals(listOf(null), send(executor, "flutter/system", "unknown"))
    }

    @Test
    fun messageBusHandsMessagesToTheChannelHandler() {
        val bus = DelegatingHandler(MessengerDelegate(), 1)
        val message = ByteBuffer.wrap(byteArrayOf(9))
        val replies = ArrayList<ByteBuffer?>()
        // The handler echoes each message back as its reply.
        bus.setMessageHandler("c", { msg, reply -> reply.reply(msg) }, bus.makeBackgroundTaskQueue(null))
        bus.send("c", message) { replies.add(it) }
        // Removing the handler makes the next send answer null, giving [message, null].
        bus.setMessageHandler("c", null)
        bus.send("c", message) { replies.add(it) }
        assertEquals(listOf(message, null), replies)
    }

    @Test
    fun captureConfigIsStillCapture() {
        // DelegatingHandler(5) gives a fresh config whose target class is StillCapture and whose
        // name is the class name plus a suffix.
        val config = DelegatingHandler(5).mutableConfig()
        assertEquals(StillCapture::class.java, config.retrieve(TARGET_CLASS, null))
        assertTrue((config.retrieve(TARGET_NAME, null) as String).startsWith("app.util.bridge.StillCapture-"))
        val options = MutableOptions.create()
        options.insert(TARGET_NAME, "preset")
        // A preset target name survives into the built CaptureOptions.
        assertEquals("preset", (DelegatingHandler(options).buildConfig() as CaptureOptions).options.retrieve(TARGET_NAME, null))
        options.insert(TARGET_CLASS, String::class.java)
        // A preset target class other than StillCapture is refused at construction with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { DelegatingHandler(options) }
    }

    @Test
    fun dynamicRangesFromCharacteristics() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val compat = CharacteristicsCompat(characteristics)
        // Without a dynamic range profiles key the standard default comes back, the very same
        // object.
        assertSame(StandardRanges.DEFAULT, DelegatingHandler.fromCameraCharacteristics(compat))
        val profiles = DynamicRangeProfiles(longArrayOf(DynamicRangeProfiles.HLG10, DynamicRangeProfiles.HLG10, 0))
        shadowOf(characteristics).set(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES, profiles)
        // Once the key is set, the result wraps exactly those profiles.
        assertSame(profiles, (DelegatingHandler.fromCameraCharacteristics(compat).target as ProfilesWrapper).profiles)
        // At SDK 32 the profiles are ignored and the default returns even with the key set; the
        // finally block sets SDK_INT to 35 whatever happens.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            assertSame(StandardRanges.DEFAULT, DelegatingHandler.fromCameraCharacteristics(compat))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun dialKeys() {
        // Digits, # and * count as dial keys; letters don't.
        assertTrue("07#*".all { DelegatingHandler.isDialKey(it.code) })
        assertFalse(DelegatingHandler.isDialKey('a'.code))
    }

    @Test
    fun fidoRequestReachesTheService() {
        val request = RequestOptions()
        val task = TaskCompletionSource<Any>()
        // zzs answers each request with the request itself, so the completed task holds that very
        // object.
        DelegatingHandler(null as results.ApiClient?, request).accept(zzp(), task)
        assertSame(request, task.task.result)
    }

    @Test
    fun futureTransformIsCompleted() {
        // DelegatingHandler(mapper, 7) applies the mapper and returns an already completed future:
        // 1 maps to 2.
        assertEquals(2, DelegatingHandler(Mapper { (it as Int) + 1 }, 7).apply(1).getNow(null))
    }

    @Test
    fun activityResultGoesToTheLastLaunchedFragment() {
        val codes = ArrayList<Int>()
        val registry = FragmentRegistry()
        registry.store["f"] = object : Fragment() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                codes.add(requestCode)
            }
        }
        val handler = DelegatingHandler(registry, 8)
        // With no pending launch the result is dropped.
        handler.onResult(ResultData(RESULT_OK, null))
        registry.launches.add(PendingLaunch("gone", 1))
        registry.launches.add(PendingLaunch("f", 7))
        // Launches are taken from the end, so f with request code 7 receives this result.
        handler.onResult(ResultData(RESULT_OK, null))
        assertEquals(listOf(7), codes)
        // The next result pops gone, which has no stored fragment, so nothing is delivered and the
        // queue ends empty.
        handler.onResult(ResultData(RESULT_OK, null))
        assertEquals(listOf(7), codes)
        assertTrue(registry.launches.isEmpty())
    }

    @Test
    fun renderSurfaceShowsViewWhenDrawn() {
        val view = View(RuntimeEnvironment.getApplication())
        val surface = DelegatingHandler(SurfaceState(view), 3)
        val renderer = FlutterRenderer()
        surface.attach(renderer)
        // Attach plus resume makes a drawn frame set alpha to 1.
        surface.onResume()
        view.alpha = 0.5f
        renderer.drawFrame()
        assertEquals(1.0f, view.alpha)
        // After detach a frame leaves the view hidden at alpha 0.
        surface.detach()
        renderer.drawFrame()
        assertEquals(0.0f, view.alpha)
    }

    @Test
    fun manifestIsParsed() {
        val xml = """<SmoothStreamingMedia MajorVersion="2" MinorVersion="1"><StreamIndex Type="video" Url="q"/></SmoothStreamingMedia>"""
        // DelegatingHandler(19) parses manifests here and, in imageIsDecoded, decodes images.
        val parser = DelegatingHandler(19)
        val manifest = parser.parse(Uri.parse("http://h/m"), SourceInputStream(xml.byteInputStream())) as StreamingManifest
        val stream = manifest.streams.single()
        // The base URI is the URI's text; versions and the stream come from the XML attributes.
        assertEquals(listOf("http://h/m", 2, 1, "video", "q"), listOf(manifest.baseUri, manifest.majorVersion, manifest.minorVersion, stream.type, stream.url))
        // Mismatched tags make parsing fail, surfacing as ParseFailure.
        assertThrows(ParseFailure::class.java) { parser.parse(Uri.EMPTY, SourceInputStream("<a><b></a>".byteInputStream())) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageIsDecoded() {
        val png = ByteArrayOutputStream()
        // Encodes a 3x2 PNG to feed the decoder.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val handler = DelegatingHandler(19)
        assertEquals(3, handler.decode(ByteBuffer.wrap(png.toByteArray()), null)!!.width)
        // Bytes that aren't an image decode to null rather than throwing.
        assertNull(handler.decode(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), null))
    }

    @Test
    fun resultSinkGetsCopyOrFailure() {
        val list = arrayListOf<Any?>("a")
        val sinks = List(3) { ResultSink() }
        DelegatingHandler(sinks[0], 4).onSuccess(list)
        // Clearing the list afterwards leaves sink 0 unchanged, so onSuccess completed it with a
        // copy.
        list.clear()
        // An IllegalStateException completes its sink with an empty list, while a TimeoutException
        // fails the sink and surfaces as the cause of ExecutionException.
        DelegatingHandler(sinks[1], 4).onFailure(IllegalStateException())
        DelegatingHandler(sinks[2], 4).onFailure(TimeoutException())
        assertEquals(listOf(listOf("a"), emptyList<Any>()), listOf(sinks[0].get(), sinks[1].get()))
        assertTrue(assertThrows(ExecutionException::class.java) { sinks[2].get() }.cause is TimeoutException)
    }

    @Test
    fun localizedStrings() {
        val strings = DelegatingHandler(LocaleSupport(RuntimeEnvironment.getApplication()), 9)
        // Without a locale the default strings are used, fr_FR picks the French ones, and a
        // missing name gives null.
        assertEquals("Bridge", strings.localizedString("app_name", null))
        assertEquals("Pont", strings.localizedString("app_name", "fr_FR"))
        assertNull(strings.localizedString("missing", "fr"))
    }

    @Test
    fun debugText() {
        val text = DelegatingHandler(22)
        // Each add pairs a value with a name, printed in order as name=value: [a=1, b=x].
        text.add(1, "a")
        text.add("x", "b")
        assertEquals("[a=1, b=x]", text.toString())
    }

    @Test
    fun cacheStateVersions() {
        val cache = DelegatingHandler(27)
        assertSame(Uninitialized.INSTANCE, cache.currentState())
        val kept = CachedData("a", 3)
        val newer = CachedData("c", 4)
        val closed = Closed(RuntimeException())
        val steps = listOf(kept, CachedData("b", 3), newer, ReadFailure(RuntimeException(), 5), newer, closed, CachedData("d", 9))
        // Trace: b at version 3 is ignored beside kept, newer at 4 wins, a failure at 5 replaces
        // it, data at 4 then replaces the failure, and once Closed, with the top version, even
        // version 9 is ignored.
        val seen = steps.map { cache.updateState(it); cache.currentState() }
        assertEquals(listOf(kept, kept, newer, steps[3], newer, closed, closed), seen)
    }

    @Test
    fun barcodeEventKeepsModelTypeAndErrorCode() {
        // The event's JSON must show clientType TYPE_THIN and the same error code.
        val json = String(DelegatingHandler(zzrb.zzc, 10).zza().zze(0, false))
        assertTrue(json, json.contains("\"clientType\":\"TYPE_THIN\"") && json.contains("\"errorCode\":\"${zzrb.zzc}\""))
    }

    @Test
    fun quirkOfTheSet() {
        val quirk = CaptureSessionOnClosedNotCalledQuirk()
        // The target is the first quirk of the quirk's class, skipping the String; an empty set
        // gives null.
        assertSame(quirk, DelegatingHandler(QuirkSet(listOf("other", quirk))).target)
        assertNull(DelegatingHandler(QuirkSet(emptyList())).target)
    }
}
