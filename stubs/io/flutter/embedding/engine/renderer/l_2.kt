// Stand-in for the Flutter engine's renderer: drawing a frame runs its display listeners.
package io.flutter.embedding.engine.renderer

class l_2 {
    private val listeners = ArrayList<Runnable>()

    fun a(listener: Runnable) {
        listeners.add(listener)
    }

    fun g(listener: Runnable) {
        listeners.remove(listener)
    }

    fun drawFrame() = listeners.forEach { it.run() }
}
