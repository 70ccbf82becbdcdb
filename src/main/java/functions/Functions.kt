/*
 * Maps one value to another; a fun interface, so lambdas fit.
 */
package functions

fun interface Mapper {
    fun apply(input: Any?): Any?
}
