package com.telrivex.jarvis

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Talks to the Gemini REST API with the key saved in prefs "jarvis2". Every call runs on the IO
 * dispatcher and fails with an exception whose message is the Hinglish text callers show.
 */
object GeminiClient {
    // The real address by default; runs and tests point it at the stand-in server.
    var baseUrl: String = System.getProperty("gemini.base.url") ?: "https://generativelanguage.googleapis.com"

    // Set when the Smart model was out of quota and the Fast model answered instead. Callers reset
    // it before a request and read it afterwards.
    var studioUsedLite = false

    private const val SMART_MODEL = "gemini-2.5-flash"
    private const val FAST_MODEL = "gemini-2.5-flash-lite"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = jarvisPrefs(context.applicationContext)
        System.getProperty("gemini.base.url")?.let { baseUrl = it }
    }

    // Read from prefs each time, so a key saved or removed on a screen counts at once.
    val available: Boolean
        get() = key().isNotBlank()

    private fun key(): String = prefs?.getString("gemini_key", "") ?: ""

    // Thrown when a model answers 429 / RESOURCE_EXHAUSTED; the Smart model then hands over to Fast.
    private class QuotaException : Exception("Aaj ki AI limit khatam ho gayi. Thodi der baad ya kal try karo.")

    // The whole reply to prompt, with history as (role "user"/"model", text) pairs before it.
    // onPartial, when given, gets the reply written so far while it streams in.
    suspend fun generateReplyStream(
        prompt: String,
        history: List<Pair<String, String>>,
        onPartial: ((String) -> Unit)?
    ): String {
        val contents = JSONArray()
        history.forEach { (role, text) -> contents.put(content(role, text)) }
        contents.put(content("user", prompt))
        val body = JSONObject().put("contents", contents)
            .put("systemInstruction", JSONObject().put("parts", JSONArray().put(JSONObject().put("text",
                "Tum Adix AI ho, ek phone assistant. Chhota, saaf jawab Hinglish mein do."))))
        return withFallback { model -> stream(model, body) { onPartial?.invoke(it) } }.trim()
    }

    // The image prompt in English, for the image service.
    suspend fun translatePrompt(text: String): String =
        withFallback { model ->
            generate(model, request("Translate this image prompt into English. Reply with only the English prompt, nothing else:\n$text"))
        }.trim()

    suspend fun generateWebsite(prompt: String): String =
        withFallback { model -> generate(model, request(websitePrompt(prompt))) }

    // Streams a full website: onPartial gets the code so far, onProgress how many lines are written.
    suspend fun generateWebsiteFull(
        req: String,
        onProgress: (String) -> Unit,
        onPartial: (String) -> Unit
    ): String {
        val html = withFallback { model ->
            stream(model, request(websitePrompt(req))) { partial ->
                onPartial(partial)
                onProgress("${partial.count { it == '\n' } + 1} lines")
            }
        }
        return cleanHtml(html)
    }

    // The whole page rewritten as the instruction asks.
    suspend fun transformCodeFull(html: String, instruction: String): String {
        val prompt = "Change this HTML code as the instruction says and return the complete updated HTML file only, " +
            "starting with <!DOCTYPE html>, no explanation.\nInstruction: $instruction\n\nCode:\n$html"
        return cleanHtml(withFallback { model -> stream(model, request(prompt)) {} })
    }

    // A short report on the page's bugs and improvements.
    suspend fun analyzeCode(html: String): String =
        withFallback { model ->
            generate(model, request("Analyze this HTML code. List bugs, errors and improvements as short points in Hinglish.\n\nCode:\n$html"))
        }.trim()

    // A page that was cut off (e.g. the model ran out of output) has no closing </html>.
    fun looksCompleteHtml(html: String): Boolean {
        val t = html.trim().lowercase()
        return t.contains("<html") && t.endsWith("</html>")
    }

    private fun websitePrompt(idea: String) =
        "Create a complete single-file HTML website (inline CSS and JavaScript, mobile friendly). " +
            "Reply with only the HTML code, starting with <!DOCTYPE html> and ending with </html>.\nIdea: $idea"

    // Drops markdown fences and any text around the page.
    private fun cleanHtml(s: String): String {
        var t = s.trim()
        val start = t.indexOf("<!DOCTYPE", ignoreCase = true).takeIf { it >= 0 } ?: t.indexOf("<html", ignoreCase = true)
        if (start > 0) t = t.substring(start)
        val end = t.lastIndexOf("</html>", ignoreCase = true)
        if (end >= 0) t = t.substring(0, end + 7)
        return t.removePrefix("```html").removePrefix("```").removeSuffix("```").trim()
    }

    private fun content(role: String, text: String) =
        JSONObject().put("role", role).put("parts", JSONArray().put(JSONObject().put("text", text)))

    private fun request(prompt: String) = JSONObject().put("contents", JSONArray().put(content("user", prompt)))

    // Runs call with the chosen model; Smart out of quota is asked again on Fast.
    private suspend fun withFallback(call: (String) -> String): String = withContext(Dispatchers.IO) {
        if (key().isBlank()) throw Exception("Pehle Gemini API key daalo (Settings > Setup).")
        if (prefs?.getString("gemini_model", "smart") == "fast") {
            call(FAST_MODEL)
        } else {
            try {
                call(SMART_MODEL)
            } catch (e: QuotaException) {
                studioUsedLite = true
                call(FAST_MODEL)
            }
        }
    }

    private fun open(model: String, method: String, body: JSONObject): HttpURLConnection {
        try {
            val c = URL("$baseUrl/v1beta/models/$model:$method").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.connectTimeout = 20000
            c.readTimeout = 180000
            c.setRequestProperty("Content-Type", "application/json")
            c.setRequestProperty("x-goog-api-key", key())
            c.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = c.responseCode
            if (code == 200) return c
            val err = c.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            c.disconnect()
            if (code == 429 || err.contains("RESOURCE_EXHAUSTED")) throw QuotaException()
            if (code == 400 && err.contains("API_KEY_INVALID") || code == 401 || code == 403)
                throw Exception("Gemini API key sahi nahi hai. API Keys mein nayi key daalo.")
            throw Exception("AI se jawab nahi aaya (error $code). Thodi der baad try karo.")
        } catch (e: IOException) {
            throw Exception("Network nahi chal raha. Internet check karo.")
        }
    }

    // The text parts of one response (or one streamed chunk).
    private fun textOf(json: JSONObject): String {
        val parts = json.optJSONArray("candidates")?.optJSONObject(0)?.optJSONObject("content")?.optJSONArray("parts")
            ?: return ""
        return (0 until parts.length()).joinToString("") { parts.getJSONObject(it).optString("text") }
    }

    private fun generate(model: String, body: JSONObject): String {
        val c = open(model, "generateContent", body)
        val text = try {
            textOf(JSONObject(c.inputStream.bufferedReader().use { it.readText() }))
        } catch (e: IOException) {
            throw Exception("Network nahi chal raha. Internet check karo.")
        } finally {
            c.disconnect()
        }
        if (text.isBlank()) throw Exception("AI ne koi jawab nahi diya. Sawaal badal ke try karo.")
        return text
    }

    // streamGenerateContent?alt=sse sends "data: {...}" lines, each with the next piece of text.
    private fun stream(model: String, body: JSONObject, onPartial: (String) -> Unit): String {
        val c = open(model, "streamGenerateContent?alt=sse", body)
        val sb = StringBuilder()
        try {
            c.inputStream.bufferedReader().useLines { lines ->
                lines.filter { it.startsWith("data:") }.forEach { line ->
                    val piece = textOf(JSONObject(line.removePrefix("data:").trim()))
                    if (piece.isNotEmpty()) {
                        sb.append(piece)
                        onPartial(sb.toString())
                    }
                }
            }
        } catch (e: IOException) {
            throw Exception("Network nahi chal raha. Internet check karo.")
        } finally {
            c.disconnect()
        }
        if (sb.isBlank()) throw Exception("AI ne koi jawab nahi diya. Sawaal badal ke try karo.")
        return sb.toString()
    }
}
