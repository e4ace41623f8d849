package com.telrivex.jarvis

import android.content.Context
import androidx.compose.foundation.background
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray

// ---------------- Memory ----------------
@Composable
fun MemoryScreen(onBack: () -> Unit, spoken: List<String>? = null) {
    val context = LocalContext.current
    val sp = remember { context.getSharedPreferences("jarvis2", Context.MODE_PRIVATE) }
    // A missing key reads as an empty list. If parsing fails partway, the notes read before the
    // failure are still returned, not an empty list.
    fun loadNotes(): MutableList<String> { val a = mutableListOf<String>(); return try { val j = JSONArray(sp.getString("memory_notes", "[]") ?: "[]"); for (i in 0 until j.length()) a.add(j.getString(i)); a } catch (_: Exception) { a } }
    // Always stores the full list as one JSON array, written asynchronously by apply().
    fun saveNotes(l: List<String>) { val j = JSONArray(); l.forEach { j.put(it) }; sp.edit().putString("memory_notes", j.toString()).apply() }
    // Computed once, so later changes to spoken are ignored. A non-null spoken list replaces the
    // stored notes instead of merging, and the next save or delete overwrites storage with it.
    val notes = remember { mutableStateListOf<String>().apply { addAll(spoken ?: loadNotes()) } }
    var draft by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(appGradient).imePadding()) {
        FeatureHeader("Memory", "Jo yaad rakhna hai likho - phone par saved rahega.", onBack)
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            FeatureField(draft, { draft = it }, "Yaad rakhne wali baat...", Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            // Text is trimmed and blank input is ignored. Duplicates are kept.
            FeatureButton("Save") { val s = draft.trim(); if (s.isNotEmpty()) { notes.add(s); draft = ""; saveNotes(notes) } }
        }
        if (notes.isEmpty()) Text("Kuch saved nahi hai. Upar se likho.", color = TextDim, fontSize = 13.sp, modifier = Modifier.padding(14.dp))
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
            itemsIndexed(notes) { idx, note ->
                // One saved note with a button that removes it and persists the list
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(note, modifier = Modifier.weight(1f))
                    // Deletes by position, so equal notes are told apart. The whole list is then
                    // rewritten.
                    FeatureButton("Delete") { notes.removeAt(idx); saveNotes(notes) }
                }
            }
        }
    }
}
