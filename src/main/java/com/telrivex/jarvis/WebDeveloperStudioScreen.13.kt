package com.telrivex.jarvis

import android.content.Context
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

private fun openStudioProject(
    project: StudioProject,
    activeProject: MutableState<StudioProject?>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    previewVersion: MutableState<Int>,
    projectsOpen: MutableState<Boolean>,
    message: MutableState<String>
) {
    // History restarts with only this project's HTML at index 0, so undo cannot step back into
    // another project's code. Bumping previewVersion changes the WebView key and forces a reload.
    activeProject.value = project
    history.value = listOf(project.html)
    historyIndex.value = 0
    previewVersion.value = previewVersion.value + 1
    projectsOpen.value = false
    message.value = "Khula: ${project.name}"
}

private fun deleteStudioProject(
    project: StudioProject,
    projects: MutableState<List<StudioProject>>,
    scope: CoroutineScope,
    context: Context,
    activeProject: MutableState<StudioProject?>,
    previewVersion: MutableState<Int>
) {
    // This removes one entry equal to project and saves the list before choosing a new active
    // project. If the open project was deleted, the first remaining one becomes active, or none
    // when the list is now empty. The version bump then makes the preview reload.
    projects.value = projects.value - project
    persist(scope, projects, context)
    if (activeProject.value == project) {
        activeProject.value = projects.value.firstOrNull()
        previewVersion.value = previewVersion.value + 1
    }
}

private fun onMicClick(
    mic: OneShotMic,
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    listening: MutableState<Boolean>,
    prompt: MutableState<String>,
    message: MutableState<String>
) {
    tapStudioMic(mic, context, launcher, listening, prompt, message)
}

private fun onGenerateClick(
    context: Context,
    scope: CoroutineScope,
    prompt: MutableState<String>,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    streamHtml: MutableState<String?>,
    streamVersion: MutableState<Int>,
    streamStartedAt: LongArray,
    lastStreamUpdateAt: LongArray,
    activeProject: MutableState<StudioProject?>,
    projects: MutableState<List<StudioProject>>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    previewVersion: MutableState<Int>,
    consoleLines: MutableState<List<String>>,
    showPreview: MutableState<Boolean>
) {
    generate(
        context,
        scope,
        prompt,
        busy,
        message,
        streamHtml,
        streamVersion,
        streamStartedAt,
        lastStreamUpdateAt,
        activeProject,
        projects,
        history,
        historyIndex,
        previewVersion,
        consoleLines,
        showPreview
    )
}

private fun onCodeClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    editorText: MutableState<String>,
    editorOpen: MutableState<Boolean>
) {
    // Editing needs an open project. Without one only a hint is shown and the editor stays closed.
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    editorText.value = project.html
    editorOpen.value = true
}

private fun onAlignClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    scope: CoroutineScope,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    streamHtml: MutableState<String?>,
    previewVersion: MutableState<Int>
) {
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    // Formatting goes through pushHtml, so it lands in the undo history like any other edit.
    pushHtml(activeProject, history, historyIndex, scope, projects, context, streamHtml, previewVersion, tidyHtml(project.html))
    message.value = "Code align/format ho gaya."
}

private fun onPreviewCodeClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    editorText: MutableState<String>,
    editorOpen: MutableState<Boolean>
) {
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    editorText.value = project.html
    editorOpen.value = true
}

private fun selectStudioTab(index: Int, selectedTab: MutableState<Int>) {
    selectedTab.value = index
}

private fun updateStudioPreview(
    html: String,
    streamHtml: MutableState<String?>,
    streamVersion: MutableState<Int>,
    previewVersion: MutableState<Int>,
    consoleLines: MutableState<List<String>>,
    webView: WebView
) {
    // The tag holds the version the WebView last loaded; streaming versions are negative so they never clash.
    val key = if (streamHtml.value != null) -streamVersion.value - 1 else previewVersion.value
    // Reload only when the key changes, so recomposing with the same version leaves the page
    // alone. Streaming keys run -1, -2, and so on (streamVersion 0 gives -1, 4 gives -5), which
    // stay apart from preview versions while those are zero or above. Console lines are cleared
    // only on a real load, so they describe just the page now shown.
    if (webView.tag != key) {
        webView.tag = key
        consoleLines.value = emptyList()
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}

private fun onFixErrorsClick(
    consoleLines: MutableState<List<String>>,
    consoleOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    streamHtml: MutableState<String?>,
    previewVersion: MutableState<Int>
) {
    // Only the first eight console lines go into the prompt, which keeps it bounded. With no lines
    // the request still runs, with an empty error list.
    val errors = consoleLines.value.take(8).joinToString("\n")
    // The console panel closes before the AI request starts.
    consoleOpen.value = false
    aiTransform(
        scope,
        activeProject,
        message,
        busy,
        history,
        historyIndex,
        projects,
        context,
        streamHtml,
        previewVersion,
        "Fix these JavaScript console errors in the code (and anything related that is broken):\n$errors",
        "Error Fix"
    )
}

private fun onUndoClick(
    activeProject: MutableState<StudioProject?>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    scope: CoroutineScope,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    streamHtml: MutableState<String?>,
    previewVersion: MutableState<Int>
) {
    undo(activeProject, history, historyIndex, scope, projects, context, streamHtml, previewVersion)
}

private fun onFormatClick(
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    scope: CoroutineScope,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    streamHtml: MutableState<String?>,
    previewVersion: MutableState<Int>
) {
    val project = activeProject.value
    if (project == null) {
        message.value = "Pehle koi website banao ya kholo."
        return
    }
    // As with align, the tidied HTML is pushed as a new history entry and can be undone.
    pushHtml(activeProject, history, historyIndex, scope, projects, context, streamHtml, previewVersion, tidyHtml(project.html))
    message.value = "Code format ho gaya."
}

private fun onUpgradeClick(
    scope: CoroutineScope,
    activeProject: MutableState<StudioProject?>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
    history: MutableState<List<String>>,
    historyIndex: MutableState<Int>,
    projects: MutableState<List<StudioProject>>,
    context: Context,
    streamHtml: MutableState<String?>,
    previewVersion: MutableState<Int>
) {
    aiTransform(
        scope,
        activeProject,
        message,
        busy,
        history,
        historyIndex,
        projects,
        context,
        streamHtml,
        previewVersion,
        "Upgrade this code: better quality, faster, optimized, modern best practices.",
        "Upgrade Code"
    )
}

private fun onNavigationClick(
    item: String,
    onBack: () -> Unit,
    onOpenTools: () -> Unit,
    projectsOpen: MutableState<Boolean>,
    message: MutableState<String>
) {
    // Items not listed here do nothing.
    when (item) {
        "Projects" -> projectsOpen.value = true
        "Home" -> onBack()
        "Tools" -> onOpenTools()
        "Profile" -> message.value = "Profile: Coming soon."
        else -> Unit
    }
}

private fun Modifier.clickable2(onClick: () -> Unit): Modifier =
    this.then(Modifier.clickable(onClick = onClick))
