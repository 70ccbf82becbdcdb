// Stand-in for a Google Play services marker interface (no served library has it under this name).
package com.google.android.gms.common.internal

interface e_2
