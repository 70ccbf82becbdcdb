// Stand-in for ML Kit barcode scanning's log event builders (not served by Maven Central):
// they keep what they are given.
package com.google.android.gms.internal.mlkit_vision_barcode

enum class zzra { TYPE_THICK, TYPE_THIN }

/** Barcode scanner options. */
class zzrb

interface zzwo {
    fun zza(): zzwe
}

class zzrd {
    var modelType: zzra? = null
    var details: Any? = null

    fun zze(type: zzra) = apply { modelType = type }

    fun zzh(value: Any?) = apply { details = value }
}

class zzrs {
    var options: zzrb? = null

    fun zzb(value: zzrb) = apply { options = value }

    fun zzc(): Any? = options
}

class zzwe(val event: zzrd)

object zzws {
    @JvmStatic
    fun zzf(event: zzrd) = zzwe(event)
}
