// Stand-in for Google Mobile Ads (com.google.android.gms.ads): events of a full-screen ad.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(e: AdError) {}
}
