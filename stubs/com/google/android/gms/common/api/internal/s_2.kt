// Stand-in for Google Play services' remote call interface (not served by Maven Central).
package com.google.android.gms.common.api.internal

interface s_2 {
    fun accept(client: Any?, completion: Any?)
}
