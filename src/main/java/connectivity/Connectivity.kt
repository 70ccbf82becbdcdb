/*
 * Wraps a ConnectivityManager and turns a network's capabilities into the transport names the
 * connectivity channel reports.
 */
package connectivity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class ConnectivityChecker(val manager: ConnectivityManager?) {
    companion object {
        /**
         * linkedMapOf keeps insertion order, so names come out as wifi, ethernet, vpn, mobile,
         * bluetooth; a VPN over wifi gives ["wifi", "vpn"].
         */
        private val TRANSPORTS = linkedMapOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth"
        )

        /** The names of the network's transports, or ["none"] when there is no network or none is known. */
        @JvmStatic
        fun capabilityNames(capabilities: NetworkCapabilities?): List<String> {
            val names = TRANSPORTS.filter { capabilities?.hasTransport(it.key) == true }.values.toList()
            return names.ifEmpty { listOf("none") }
        }
    }
}
