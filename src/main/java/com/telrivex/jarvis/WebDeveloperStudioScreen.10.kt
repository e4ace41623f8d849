package com.telrivex.jarvis

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun DisposableEffectScope.registerMicCallbacks(
  mic: OneShotMic,
  partialText: MutableState<String>,
  level: MutableState<Float>,
  micText: MutableState<String>,
  micOn: MutableState<Boolean>
): DisposableEffectResult {
  mic.setOnPartial { partialText.value = it }
  mic.setOnFinal { partialText.value = it }
  mic.setOnLevel { level.value = it }
  mic.setOnState { micText.value = it }
  mic.setOnEnd {
    micOn.value = false
    // A null end result keeps the last status text.
    if (it != null) {
      micText.value = it
    }
  }
  // Stops the mic when the effect leaves composition.
  return onDispose { mic.stop() }
}

private fun handleStudioMicClick(
  context: Context,
  micLauncher: ManagedActivityResultLauncher<String, Boolean>?,
  mic: OneShotMic,
  micOn: MutableState<Boolean>,
  micText: MutableState<String>,
  partialText: MutableState<String>
) {
  if (micOn.value) {
    mic.stop()
    micOn.value = false
    micText.value = ""
  } else {
    partialText.value = ""
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      // micOn becomes true only if start succeeds.
      if (mic.start()) micOn.value = true
    } else {
      // With a null launcher the tap does nothing.
      micLauncher?.launch(Manifest.permission.RECORD_AUDIO)
    }
  }
}

private fun MutableState<List<StudioProject>>.save(context: Context, scope: CoroutineScope) {
  // Reads the list before launching, so the IO job writes the list as it was when save was called,
  // not a later one.
  val snapshot = value
  scope.launch(Dispatchers.IO) { studioSave(context, snapshot) }
}

private fun pushHtml(
  html: String,
  history: MutableState<List<String>>,
  historyIdx: MutableState<Int>,
  current: MutableState<StudioProject?>,
  scope: CoroutineScope,
  projects: MutableState<List<StudioProject>>,
  context: Context,
  livePreview: MutableState<Boolean>,
  previewVersion: MutableState<Int>
) {
  // With no open project, history and saved data stay unchanged.
  val p = current.value ?: return
  // Discard any redo branch beyond the current position, then append & cap history at 30 entries.
  val trimmed = history.value.take(historyIdx.value + 1)
  val next = trimmed + html
  // Example: 30 entries with the index at 29; pushing makes 31, the oldest is dropped, and the
  // index stays 29.
  history.value = if (next.size > 30) next.drop(next.size - 30) else next
  historyIdx.value = history.value.size - 1
  p.html = html
  projects.save(context, scope)
  // Only live preview refreshes on edits; undo and redo always bump the version.
  if (livePreview.value) previewVersion.value = previewVersion.value + 1
}

private fun doUndo(
  historyIdx: MutableState<Int>, history: MutableState<List<String>>,
  current: MutableState<StudioProject?>, scope: CoroutineScope,
  projects: MutableState<List<StudioProject>>, context: Context,
  previewVersion: MutableState<Int>, statusText: MutableState<String>
) {
  if (historyIdx.value > 0) {
    historyIdx.value--
    current.value?.html = history.value[historyIdx.value]
    projects.save(context, scope)
    previewVersion.value = previewVersion.value + 1
    statusText.value = "Undo ho gaya."
  } else {
    statusText.value = "Undo ke liye kuch nahi hai."
  }
}

private fun doRedo(
  historyIdx: MutableState<Int>, history: MutableState<List<String>>,
  current: MutableState<StudioProject?>, scope: CoroutineScope,
  projects: MutableState<List<StudioProject>>, context: Context,
  previewVersion: MutableState<Int>, statusText: MutableState<String>
) {
  // Redo works only while entries remain past the index; any pushHtml call removes them.
  if (historyIdx.value + 1 < history.value.size) {
    historyIdx.value++
    current.value?.html = history.value[historyIdx.value]
    projects.save(context, scope)
    previewVersion.value = previewVersion.value + 1
    statusText.value = "Redo ho gaya."
  } else {
    statusText.value = "Redo ke liye kuch nahi hai."
  }
}
