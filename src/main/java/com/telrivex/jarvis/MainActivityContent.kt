/*
 * Hosts the app's top-level Compose UI. One remembered screen value picks which screen fills the
 * upper area, and every child screen gets callbacks that overwrite that value, so navigating is
 * just a state write. A back gesture on any non-home screen returns home. The developer tool route
 * goes through a pairing dialog that leads into relay setup. Pairing data held on the activity is
 * handed to relay setup and cleared once consumed, and a banner ad under the content appears only
 * when consent and the per-screen config both allow it.
 */
package com.telrivex.jarvis

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The activity is kept to read and clear pendingPairing and to reach shared preferences, while
 * needsSetup only decides the first screen shown.
 */
internal class MainActivityContent(
    private val needsSetup: Boolean,
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        // remember keeps the current screen across recompositions but not across activity
        // recreation, which starts again from Setup or Home. For example, needsSetup true starts
        // on Setup, and false starts on Home.
        val screen = remember { mutableStateOf(if (needsSetup) Screen.Setup else Screen.Home) }
        // Swipe/gesture back from inner screens returns home, not out of the app.
        if (screen.value != Screen.Home) {
            // The handler exists only while off Home, so at Home the system back action falls
            // through to its default. It always targets Home, even from Voices, whose own onBack
            // goes to Settings instead.
            BackHandler { screen.value = Screen.Home }
        }
        // Pairing dialog shown when the developer feature is picked.
        val pairingDialog = remember { mutableStateOf(false) }
        val pairingFeature = remember { mutableStateOf("") }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the screen box all the height the banner leaves, so the banner sits
            // at the bottom rather than overlapping the screen content.
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                when (screen.value) {
                    // Tool routes are matched as exact strings. A route such as "Memory", with a
                    // capital letter, falls through to the else branch and stays on Home.
                    Screen.Home -> HomeScreen(
                        onOpenHologram = { screen.value = Screen.VoiceHome },
                        onOpenChat = { screen.value = Screen.Chat },
                        onOpenApps = { screen.value = Screen.Apps },
                        onOpenCamera = { screen.value = Screen.Camera },
                        onOpenSettings = { screen.value = Screen.Settings },
                        onOpenTool = { route ->
                            // The developer feature goes through the pairing dialog;
                            // unknown routes fall back to home.
                            when (route) {
                                "memory" -> screen.value = Screen.Memory
                                "files" -> screen.value = Screen.Files
                                "web" -> screen.value = Screen.Web
                                "developer" -> {
                                    pairingFeature.value = ""
                                    // Opening the dialog leaves the screen on Home. Only the
                                    // dialog's Continue button moves it on to RelaySetup.
                                    pairingDialog.value = true
                                }
                                "automation" -> screen.value = Screen.Automation
                                "imagegen" -> screen.value = Screen.ImageGen
                                "tasks" -> screen.value = Screen.Tasks
                                "briefing" -> screen.value = Screen.Briefing
                                "aitools" -> screen.value = Screen.AiTools
                                else -> screen.value = Screen.Home
                            }
                        },
                        onOpenModel = { screen.value = Screen.AiModel },
                    )
                    // VoiceHome gets no back callback of its own, so only the back handler above
                    // leaves it.
                    Screen.VoiceHome -> VoiceHomeScreen(
                        onChat = { screen.value = Screen.Chat },
                        onApps = { screen.value = Screen.Apps },
                        onCamera = { screen.value = Screen.Camera },
                        onVoices = { screen.value = Screen.Voices },
                    )
                    Screen.Chat -> ChatScreen(
                        onBack = { screen.value = Screen.Home },
                    )
                    Screen.Apps -> AppsScreen(onBack = { screen.value = Screen.Home })
                    Screen.Camera -> CameraScreen(
                        onBack = { screen.value = Screen.Home },
                    )
                    // Voices can be reached from VoiceHome or from Settings, but its back button
                    // always lands on Settings.
                    Screen.Voices -> VoiceSettingsScreen(
                        onBack = { screen.value = Screen.Settings },
                    )
                    Screen.Settings -> SettingsScreen(
                        onBack = { screen.value = Screen.Home },
                        onVoices = { screen.value = Screen.Voices },
                        onOwnerVoice = { screen.value = Screen.OwnerVoice },
                        onAiModel = { screen.value = Screen.AiModel },
                        onSetup = { screen.value = Screen.Setup },
                    )
                    Screen.OwnerVoice -> OwnerVoiceScreen(onBack = { screen.value = Screen.Settings })
                    Screen.AiModel -> AiModelScreen(onBack = { screen.value = Screen.Settings })
                    Screen.Tasks -> TasksScreen(onBack = { screen.value = Screen.Home })
                    Screen.Memory -> MemoryScreen(onBack = { screen.value = Screen.Home })
                    Screen.Files -> FilesScreen(onBack = { screen.value = Screen.Home })
                    Screen.Web -> WebScreen(onBack = { screen.value = Screen.Home })
                    // In this dispatcher the Developer screen is reached only through RelaySetup's
                    // onOpenStudio. Finishing the studio leads to AiTools rather than Home.
                    Screen.Developer -> WebDeveloperStudioScreen(onBack = { screen.value = Screen.Home }, onFinish = { screen.value = Screen.AiTools })
                    Screen.Automation -> AutomationScreen(onBack = { screen.value = Screen.Home })
                    // This entry always passes isEssential false and addEnabled true, and adding a
                    // key moves to ApiKeys, whose back returns here.
                    Screen.AiTools -> AiToolsScreen(
                        onBack = { screen.value = Screen.Home },
                        onSetup = { screen.value = Screen.Setup },
                        onAddKey = { screen.value = Screen.ApiKeys },
                        isEssential = false,
                        addEnabled = true,
                    )
                    // The pending pairing is read from the activity each time this branch
                    // composes. The consumed callback nulls it so the same pairing is not handed
                    // over again on a later visit.
                    Screen.RelaySetup -> RelaySetupScreen(
                        onBack = { screen.value = Screen.AiTools },
                        consumePairing = activity.pendingPairing,
                        onPairingConsumed = { activity.pendingPairing = null },
                        onOpenStudio = { screen.value = Screen.Developer },
                    )
                    Screen.ApiKeys -> ApiKeysScreen(onBack = { screen.value = Screen.AiTools })
                    Screen.ImageGen -> ImageGenScreen(onBack = { screen.value = Screen.Home })
                    Screen.Briefing -> BriefingScreen(
                        onBack = { screen.value = Screen.Home },
                    )
                    // Leaving Setup through onBack goes home without recording anything. Only
                    // onSkip writes the skip flag.
                    Screen.Setup -> SetupScreen(
                        onBack = { screen.value = Screen.Home },
                        // "Skip for now": enter the app anyway and remember the skip.
                        onSkip = {
                            activity.getSharedPreferences("jarvis2", Context.MODE_PRIVATE)
                                .edit().putBoolean("setup_skipped", true).apply()
                            screen.value = Screen.Home
                        },
                    )
                }
            }
            // Because of &&, showsBanner is not consulted when consent is missing. The check
            // reruns on every recomposition with the screen currently shown.
            val showBanner = AdsConsent.canShowAds && AdsConfig.showsBanner(screen.value)
            if (showBanner) AdBanner()
        }
        // The dialog is drawn after the Column and floats in its own window. Dismissing it by
        // tapping outside or pressing "Not now" only hides it and leaves the screen unchanged.
        if (pairingDialog.value) {
            AlertDialog(
                onDismissRequest = { pairingDialog.value = false },
                title = { Text("Connect a free Jarvis Bridge") },
                text = {
                    Text(
                        "Relay Studio is local-first. Run a Bridge on your PC by opening " +
                            "bridge.example — it creates one private pairing link, opens it in " +
                            "its QR after pairing. Return to Jarvis by opening that link on this phone; JarvisAI will scan it " +
                            "within 10 minutes and prefill Relay Connect, where you approve the " +
                            "pairing with your own account. You keep the Bridge running while using it.",
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            pairingDialog.value = false
                            screen.value = Screen.RelaySetup
                        },
                    ) { Text("Continue") }
                },
                dismissButton = {
                    TextButton(onClick = { pairingDialog.value = false }) { Text("Not now") }
                },
            )
        }
    }
}
