/*
 * Declares an unchecked exception carrying no message or cause.
 */
package branching

class NoBranchMatched : RuntimeException()
