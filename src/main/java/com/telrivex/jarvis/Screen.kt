/*
 * Enumerates twenty-one screen identifiers; Home is declared first, so its ordinal is zero.
 */
package com.telrivex.jarvis

enum class Screen {
	Home, VoiceHome, Chat, Apps, Camera, Voices, Settings,
	Tasks, Memory, Files, Web, Developer, Automation, AiTools, ImageGen, ApiKeys, OwnerVoice, AiModel, Briefing, RelaySetup, Setup
}
