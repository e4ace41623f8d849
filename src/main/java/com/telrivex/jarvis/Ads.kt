package com.telrivex.jarvis

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Ad consent. The ads stand-in never asks the user, so consent is never given and no ad is shown
 * or loaded.
 */
object AdsConsent {
    val canShowAds: Boolean = false
}

object AdsConfig {
    // Setup and the Studio need the whole screen, so they never get the banner.
    fun showsBanner(screen: Screen): Boolean = screen != Screen.Setup && screen != Screen.Developer
}

// The banner's slot at the bottom of the screen; the ads stand-in has no ad to fill it.
@Composable
fun AdBanner() {
    Box(modifier = Modifier.fillMaxWidth().height(50.dp))
}
