// Stand-in for Google Mobile Ads (com.google.android.gms.ads): told when the user earns a reward.
package com.google.android.gms.ads

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}
