// Stand-in for the Flutter engine's renderer: drawing a frame runs its display listeners.
package io.flutter.embedding.engine.renderer

class FlutterRenderer {
    private val listeners = ArrayList<Runnable>()

    /**
     * Adding never runs the listener at once; Flutter's renderer calls it right away when a frame
     * is already showing.
     */
    fun addIsDisplayingFlutterUiListener(listener: Runnable) {
        listeners.add(listener)
    }

    fun removeIsDisplayingFlutterUiListener(listener: Runnable) {
        listeners.remove(listener)
    }

    fun drawFrame() = listeners.forEach { it.run() }
}
