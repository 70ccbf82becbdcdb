// Stand-in for Google Play services' remote call interface (no served library has it under this name).
package com.google.android.gms.common.api.internal

interface s_2 {
    fun accept(client: Any?, completion: Any?)
}
