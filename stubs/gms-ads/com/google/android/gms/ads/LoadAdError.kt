// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the error of an ad that did not load.
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String) : AdError(code, message)
