/*
 * Tags each cache state with a version; Closed always carries the largest Int and the single
 * Uninitialized instance carries -1.
 */
package cachestate

sealed class CacheState(val version: Int)

class CachedData(val value: Any?, version: Int) : CacheState(version)

class ReadFailure(val error: Throwable, version: Int) : CacheState(version)

class Closed(val error: Throwable) : CacheState(Int.MAX_VALUE)

class Uninitialized private constructor() : CacheState(-1) {
    companion object {
        @JvmField
        val INSTANCE = Uninitialized()
    }
}
