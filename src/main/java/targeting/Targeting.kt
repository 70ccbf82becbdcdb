/*
 * Option keys naming a use case's target class and target name.
 */
package targeting

object TargetOptions {
    const val TARGET_CLASS = "camerax.core.target.class"
    const val TARGET_NAME = "camerax.core.target.name"
}
