// Stand-in for a Google Play services marker interface (not served by Maven Central).
package com.google.android.gms.common.internal

interface e_2
