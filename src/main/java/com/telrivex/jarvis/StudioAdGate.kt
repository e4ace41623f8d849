/*
 * Gates opening the Studio behind a rewarded ad: watch() reports progress through onStatus and
 * calls onOpen when consent rules out ads, when loading or showing fails, or after a viewing that
 * earned the reward. Dismissing the ad without the reward reports a status and leaves the Studio
 * closed.
 */
package com.telrivex.jarvis

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object StudioAdGate {
    fun watch(activity: Activity, onStatus: (String) -> Unit, onOpen: () -> Unit) {
        // Without consent no ad is requested at all, and the Studio opens immediately.
        if (!AdsConsent.canShowAds) {
            onStatus("Ad abhi available nahi hai, Studio khul rahi hai.")
            onOpen()
            return
        }
        onStatus("Ad aa raha hai...")
        RewardedAd.load(
            activity,
            "ca-app-pub-0000000000000000/0000000000",
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    // Set once the user has earned the reward; the Studio opens only then.
                    var earned = false
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Only a reward granted before dismissal opens the Studio; closing
                            // early reports a status instead.
                            if (earned) onOpen() else onStatus("Ad poora nahi dekha, isliye Studio nahi khuli.")
                        }

                        override fun onAdFailedToShowFullScreenContent(e: AdError) {
                            onStatus("Ad dikh nahi paya, Studio khul rahi hai.")
                            onOpen()
                        }
                    }
                    ad.show(activity) { earned = true }
                }

                // A load failure still opens the Studio, so missing ad inventory does not block
                // access.
                override fun onAdFailedToLoad(e: LoadAdError) {
                    onStatus("Abhi koi ad available nahi hai, Studio khul rahi hai.")
                    onOpen()
                }
            }
        )
    }
}
