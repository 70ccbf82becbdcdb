/*
 * Drives MainActivity through create, start and resume under Robolectric and prints each
 * registered channel name; with no assertions it fails only if startup throws.
 */
package app.util.bridge

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts MainActivity under Robolectric and prints the channels that it registered. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        activity.executor.messenger.handlers.keys.forEach(::println)
    }
}
