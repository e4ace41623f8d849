package com.telrivex.jarvis

import androidx.compose.runtime.Composable

// Entry composable: picks between the static and the live studio layouts.
@Composable
fun WebDeveloperStudioScreen(onBack: () -> Unit, onFinish: () -> Unit = {}, isPreview: Boolean = false) {
    if (isPreview) {
        // The static layout gets only onBack, so onFinish never fires in preview.
        StudioScreenStatic(onBack)
    } else {
        StudioScreenReal(onBack, onFinish)
    }
}
