package com.telrivex.jarvis

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * Listens for one utterance with the system speech recognizer. Callers get the partial and final
 * text, the sound level, short state texts, and the end: the heard text, or null when nothing was
 * heard.
 */
class OneShotMic(private val context: Context) {
    private var recognizer: SpeechRecognizer? = null
    private var onPartial: (String) -> Unit = {}
    private var onFinal: (String) -> Unit = {}
    private var onState: (String) -> Unit = {}
    private var onLevel: (Float) -> Unit = {}
    private var onEnd: (String?) -> Unit = {}

    fun setOnPartial(f: (String) -> Unit) { onPartial = f }
    fun setOnFinal(f: (String) -> Unit) { onFinal = f }
    fun setOnState(f: (String) -> Unit) { onState = f }
    fun setOnLevel(f: (Float) -> Unit) { onLevel = f }
    fun setOnEnd(f: (String?) -> Unit) { onEnd = f }

    // False when the phone has no speech recognition service; then nothing starts.
    fun start(): Boolean {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) return false
        stop()
        val girl = PersonaGender.isGirl(context)
        val r = SpeechRecognizer.createSpeechRecognizer(context)
        r.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) = onState(PersonaGender.say(girl, "Sun rahi hoon... boliye", "Sun raha hoon... boliye"))
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) = onLevel(rmsdB)
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() = onState(PersonaGender.say(girl, "Samajh rahi hoon...", "Samajh raha hoon..."))
            override fun onPartialResults(partialResults: Bundle?) {
                firstText(partialResults)?.let { onPartial(it) }
            }
            override fun onResults(results: Bundle?) {
                val text = firstText(results)
                if (text != null) onFinal(text) else onState("Kuch sunai nahi diya.")
                finish(text)
            }
            // Any error (no match, timeout, busy, no permission) ends the utterance with nothing heard.
            override fun onError(error: Int) {
                onState("Kuch sunai nahi diya.")
                finish(null)
            }
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN")
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        r.startListening(intent)
        recognizer = r
        return true
    }

    // Stops listening without reporting an end; the caller already knows.
    fun stop() {
        recognizer?.destroy()
        recognizer = null
    }

    private fun finish(text: String?) {
        stop()
        onEnd(text)
    }

    private fun firstText(b: Bundle?): String? =
        b?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.takeIf { it.isNotBlank() }
}
