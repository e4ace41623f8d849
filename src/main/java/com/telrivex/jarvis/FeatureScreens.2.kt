package com.telrivex.jarvis

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun TasksScreen(onBack: () -> Unit, preloadItems: List<Pair<String, Boolean>>? = null) {
    val ctx = LocalContext.current
    // Mode 0 is Context.MODE_PRIVATE; tasks share the "jarvis2" file with any other key stored
    // there.
    val prefs = remember { ctx.getSharedPreferences("jarvis2", 0) }
    // Filled once when the screen enters composition. A non-null preloadItems replaces the stored
    // tasks and is not written back until the first add, toggle or delete, which then overwrites
    // "tasks".
    val items =
            remember {
                mutableStateListOf<Pair<String, Boolean>>().apply {
                    addAll(preloadItems ?: loadTasks(prefs))
                }
            }
    var input by remember { mutableStateOf("") }
    Column(
            modifier = Modifier.fillMaxSize().background(getAppGradient()).imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        FeatureHeader("Tasks", "Phone par saved rehte hain - add karo, done karo, delete karo.", onBack)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            FeatureField(input, { input = it }, "Naya task...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            FeatureButton("Add") { addTask(items, input, prefs) { input = "" } }
        }
        if (items.isEmpty()) {
            Text(
                "Koi task nahi. Upar se add karo.", color = getTextDim(), fontSize = 13.sp,
                modifier = Modifier.padding(14.dp)
            )
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
            itemsIndexed(items) { i, (text, done) ->
                Row(
                    modifier =
                        Modifier.fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .background(getBgCard(), RoundedCornerShape(14.dp))
                            .clickable {
                                // Replaces the entry at its current index with done flipped, then
                                // saves the whole list so storage matches the screen.
                                items[i] = Pair(text, !done)
                                saveTasks(items, prefs)
                            }
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text, color = if (done) getTextDim() else getText(), fontSize = 14.sp,
                        textDecoration = if (done) TextDecoration.LineThrough else TextDecoration.None,
                        maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
                    )
                    // Removes by position and saves; the rows after it shift up one index.
                    Text("✕", color = getRed(), fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable { items.removeAt(i); saveTasks(items, prefs) }
                            .padding(horizontal = 8.dp))
                }
            }
        }
    }
}

/**
 * Reads the "tasks" JSON written by saveTasks. Any parse error is swallowed and returns only the
 * entries read before it, so a corrupt array yields a partial or empty list, never a crash. An
 * entry without "d" counts as not done.
 */
private fun loadTasks(prefs: SharedPreferences): List<Pair<String, Boolean>> {
    val out = mutableListOf<Pair<String, Boolean>>()
    try {
        val arr = JSONArray(prefs.getString("tasks", "[]") ?: "[]")
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(Pair(o.getString("t"), o.optBoolean("d", false)))
        }
    } catch (_: Exception) {}
    return out
}

/**
 * Rewrites the full list each time as a JSON array of {"t": text, "d": done}; apply() writes to
 * disk asynchronously.
 */
fun saveTasks(items: List<Pair<String, Boolean>>, prefs: SharedPreferences) {
    val arr = JSONArray()
    items.forEach { arr.put(JSONObject().put("t", it.first).put("d", it.second)) }
    prefs.edit().putString("tasks", arr.toString()).apply()
}

// Only a non-blank entry is added; the input is cleared only in that case.
private fun addTask(
        items: MutableList<Pair<String, Boolean>>,
        input: String,
        prefs: SharedPreferences,
        clearInput: () -> Unit
) {
    // The trimmed text is what gets stored, so "  milk " is saved as "milk".
    val t = input.trim()
    if (t.isNotEmpty()) {
        items.add(Pair(t, false))
        clearInput()
        saveTasks(items, prefs)
    }
}
