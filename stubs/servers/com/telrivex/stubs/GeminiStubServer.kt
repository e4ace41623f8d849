// Stand-in for the Gemini REST API (generativelanguage.googleapis.com), used in runs and tests
// because the real service can't be reached here. GeminiClient.baseUrl points at it.
// It answers POST /v1beta/models/{model}:generateContent and :streamGenerateContent (SSE) with a
// reply built from the request: a complete HTML page for website/code requests, otherwise a
// text reply made from the prompt.
package com.telrivex.stubs

import com.sun.net.httpserver.HttpExchange
import java.util.Collections

class GeminiStubServer : LocalStubServer("/v1beta/models/") {
    // When true the Smart model answers 429 RESOURCE_EXHAUSTED, as the real API does past its quota.
    var quotaOnSmart = false
    // "model=<name> <raw JSON body>" of every request, newest last.
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    override fun handle(ex: HttpExchange) {
        // Path: /v1beta/models/<model>:<method>
        val (model, method) = ex.requestURI.path.substringAfter("/v1beta/models/").split(":", limit = 2)
            .let { it[0] to it.getOrElse(1) { "" } }
        val body = ex.requestBody.bufferedReader().use { it.readText() }
        requests.add("model=$model $body")
        if (quotaOnSmart && model == SMART) {
            send(ex, 429, "application/json",
                "{\"error\":{\"code\":429,\"message\":\"Resource has been exhausted (e.g. check quota).\",\"status\":\"RESOURCE_EXHAUSTED\"}}")
            return
        }
        val reply = replyFor(lastUserText(body))
        if (method == "streamGenerateContent") {
            // Server-sent events: the reply in pieces, one "data:" line each.
            // Pieces of up to 200 code points, so no emoji is cut in half.
            val sse = Regex("(?s).{1,200}").findAll(reply).joinToString("") { "data: ${chunk(it.value)}\r\n\r\n" }
            send(ex, 200, "text/event-stream", sse)
        } else {
            send(ex, 200, "application/json", chunk(reply))
        }
    }

    private fun replyFor(prompt: String): String {
        val code = prompt.substringAfter("\nCode:\n", "")
        return when {
            prompt.startsWith("Analyze") -> "Report: code ${prompt.lines().size} lines ka hai.\n- Koi bada error nahi mila.\n- Images par alt text daalo."
            // Code sent with an instruction: the same page back, with the instruction noted in it.
            code.isNotBlank() -> {
                val instruction = prompt.substringAfter("Instruction: ", "").substringBefore("\n")
                code.replace("</body>", "<!-- $instruction -->\n</body>", ignoreCase = true)
            }
            prompt.contains("website", ignoreCase = true) -> page(prompt.substringAfter("Idea: ").trim())
            prompt.startsWith("Translate") -> prompt.substringAfter("\n")
            else -> "Jawab: $prompt"
        }
    }

    private fun page(idea: String) =
        "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>$idea</title>\n" +
            "<style>body{font-family:sans-serif;background:#101828;color:#fff;padding:24px}</style>\n</head>\n" +
            "<body>\n<h1>$idea</h1>\n<p>Welcome! Yeh page \"$idea\" ke liye bana hai.</p>\n" +
            "<script>console.log('ready');</script>\n</body>\n</html>"

    // The text of the last "user" part in the request's contents.
    private fun lastUserText(body: String): String {
        val contents = body.substringAfter("\"contents\"").substringBefore("\"systemInstruction\"")
        val all = Regex("\"text\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").findAll(contents).map { unescape(it.groupValues[1]) }.toList()
        return all.lastOrNull() ?: ""
    }

    private fun chunk(text: String) =
        "{\"candidates\":[{\"content\":{\"role\":\"model\",\"parts\":[{\"text\":\"${escape(text)}\"}]}}]}"

    private fun send(ex: HttpExchange, code: Int, type: String, text: String) = send(ex, code, type, text.toByteArray())

    private fun escape(s: String) = buildString {
        s.forEach { c ->
            when (c) {
                '"' -> append("\\\""); '\\' -> append("\\\\"); '\n' -> append("\\n"); '\r' -> append("\\r"); '\t' -> append("\\t")
                else -> if (c < ' ') append("\\u%04x".format(c.code)) else append(c)
            }
        }
    }

    private fun unescape(s: String) = Regex("\\\\(u[0-9a-fA-F]{4}|.)").replace(s) {
        val e = it.groupValues[1]
        when (e[0]) {
            'n' -> "\n"; 'r' -> "\r"; 't' -> "\t"; 'b' -> "\b"; 'f' -> "\u000c"
            'u' -> e.substring(1).toInt(16).toChar().toString()
            else -> e
        }
    }

    companion object {
        // The model names GeminiClient uses for Smart and Fast.
        const val SMART = "gemini-2.5-flash"
        const val FAST = "gemini-2.5-flash-lite"
    }
}

