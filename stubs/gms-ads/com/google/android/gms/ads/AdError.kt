// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the error an ad reports.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)
