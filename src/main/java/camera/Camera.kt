/*
 * Keeps camera use-case options in a string-keyed map: OptionsSnapshot reads them, MutableOptions
 * also writes, and from copies the map so later inserts into the source never reach the copy. A
 * lookup gives the default only when the key is absent. QuirkSet returns the first listed quirk
 * that is an instance of the asked class, or null when none is.
 */
package camera

interface ConfigBuilder {
    fun mutableConfig(): EditableConfig

    fun buildConfig(): UseCaseOptions
}

interface EditableConfig {
    fun retrieve(option: String, default: Any?): Any?

    fun insert(option: String, value: Any?)
}

/** Option ids are strings; an option that is present may hold null. */
open class OptionsSnapshot(protected val options: HashMap<String, Any?>) {
    fun retrieve(option: String, default: Any?): Any? = if (options.containsKey(option)) options[option] else default

    companion object {
        @JvmStatic
        fun from(source: OptionsSnapshot) = OptionsSnapshot(HashMap(source.options))
    }
}

class MutableOptions : OptionsSnapshot(HashMap()), EditableConfig {
    override fun insert(option: String, value: Any?) {
        options[option] = value
    }

    companion object {
        @JvmStatic
        fun create() = MutableOptions()
    }
}

interface UseCaseOptions {
    companion object {
        const val CAPTURE_TYPE = "camerax.core.useCase.captureType"
    }
}

class CaptureOptions(val options: OptionsSnapshot) : UseCaseOptions

enum class CaptureMode { IMAGE_CAPTURE }

class QuirkSet(private val quirks: List<Any>) {
    fun get(type: Class<*>): Any? = quirks.firstOrNull { type.isInstance(it) }
}
