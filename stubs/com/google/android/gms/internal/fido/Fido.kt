// Stand-in for Google Play services' FIDO sign-in client (zzp) and service (zzs); a sign-in service is
// not rebuilt: this one answers each request with the request itself.
package com.google.android.gms.internal.fido

import requests.RequestOptions
import results.TaskResultCallback

class zzs {
    fun zzc(callback: TaskResultCallback, request: RequestOptions) = callback.onResult(request)
}

class zzp {
    private val service = zzs()

    fun getService(): Any = service
}
