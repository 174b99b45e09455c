package ru.sytanex.styleguide

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun readQuery(state: MutableState<String>): String = state.value

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIndex(state: MutableIntState): Int = state.intValue

private fun readPage(state: MutableState<CatalogPage>): CatalogPage = state.value

private fun readLabel(state: MutableState<String?>): String? = state.value

private fun readDialogOpen(state: MutableState<Boolean>): Boolean = state.value

private fun writeDialogOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPending(state: MutableState<String?>): String? = state.value

private fun readPendingTitle(state: MutableState<String>): String = state.value

private fun readList(state: MutableState<ArrayList<String>>): ArrayList<String> = state.value

internal fun dismissKeyboard(controller: SoftwareKeyboardController?, manager: FocusManager) {
    controller?.hide()
    manager.clearFocus()
}

private fun clearSearchInput(
    state: MutableState<String>,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
) {
    writeSearch(state, "")
    dismissKeyboard(controller, manager)
}

private fun open(
    state: MutableState<CatalogPage>,
    openKey: MutableState<String?>,
    page: CatalogPage,
    animate: Boolean = false,
) {
    // Only an animated move to a page with a different state key records that key.
    val animatedKey = page.stateKey.takeIf { animate && it != readPage(state).stateKey }
    // back() calls open without animate, so going back always clears the recorded key. A forward
    // move to a page with the same state key also clears it.
    writeOpenKey(openKey, animatedKey)
    writePage(state, page)
}

internal fun openCard(
    catalog: Catalog,
    page: MutableState<CatalogPage>,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    openKey: MutableState<String?>,
    card: Technique,
) {
    if (card.details == null) return
    // Camera cards outside collections are only available in Pro.
    if (!catalog.isPro && !readPage(page).collections && readPage(page).sectionId == "camera") return
    dismissKeyboard(controller, manager)
    val current = readPage(page)
    // In collections mode the card opens through openTableToken, otherwise through techniqueId.
    // All other page fields carry over.
    val next = if (current.collections) {
        current.copy(openTableToken = card.id)
    } else {
        current.copy(techniqueId = card.id)
    }
    open(
        state = page,
        openKey = openKey,
        page = next,
        animate = true,
    )
}

internal fun openFolder(
    page: MutableState<CatalogPage>,
    openKey: MutableState<String?>,
    collection: CardCollection,
) {
    open(
        page,
        openKey,
        readPage(page).copy(collections = true, folderId = collection.id, openTableToken = null),
        animate = true,
    )
}

private fun clearSectionFilters(
    page: MutableState<CatalogPage>,
    saveableState: SaveableStateHolder,
    sectionFilters: MutableState<ArrayList<String>>,
) {
    val section = readPage(page).sectionId
    if (section != null) {
        // Both saved states belong to the section, e.g. "section-camera" and
        // "section-camera-search", so returning to it starts fresh.
        saveableState.removeState("section-$section")
        saveableState.removeState("section-$section-search")
    }
    writeSections(sectionFilters, ArrayList())
}

internal fun back(
    page: MutableState<CatalogPage>,
    query: MutableState<String>,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    saveableState: SaveableStateHolder,
    sectionFilters: MutableState<ArrayList<String>>,
    openKey: MutableState<String?>,
) {
    // When the page has no previous page, back does nothing, including no keyboard or filter
    // changes.
    val destination = readPage(page).previous() ?: return
    // The query is cleared only when leaving search for a page without search.
    if (readPage(page).search && !destination.search) clearSearchInput(query, controller, manager)
    if (readPage(page).sectionId != null && destination.sectionId == null) {
        // Filters are cleared before open() replaces the page, because clearSectionFilters reads
        // the section id of the page being left.
        clearSectionFilters(page, saveableState, sectionFilters)
    }
    open(page, openKey, destination)
}

private fun showCollectionSheet(
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    card: MutableState<String?>,
    visible: MutableState<Boolean>,
    technique: Technique? = null,
) {
    dismissKeyboard(controller, manager)
    // With no technique the sheet id becomes null.
    writeSheetId(card, technique?.id)
    writeDialogOpen(visible, true)
}

internal fun openPro(
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    page: MutableState<CatalogPage>,
    openKey: MutableState<String?>,
) {
    dismissKeyboard(controller, manager)
    open(page, openKey, readPage(page).copy(settings = false, pro = true), animate = true)
}

private fun saved(
    snack: SnackbarHostState,
    scope: CoroutineScope,
    collection: CardCollection,
    added: Boolean,
) {
    // showSnackbar waits for any snackbar already showing. Dismissing that one first makes a
    // repeated save show its new message at once.
    snack.currentSnackbarData?.dismiss()
    scope.launch {
        val prefix = if (added) "Добавлено в «" else "Уже в коллекции «"
        snack.showSnackbar(prefix + collection.title + "»")
    }
}

private fun onBackTransition(
    transition: BackTransition,
    backHandler: ScreenBack,
    page: CatalogPage?,
    transitionInProgress: Boolean,
    pageState: MutableState<CatalogPage>,
    queryState: MutableState<String>,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    saveableState: SaveableStateHolder,
    sectionFilters: MutableState<ArrayList<String>>,
    openKeyState: MutableState<String?>,
) {
    transition.onPop = {
        back(
            pageState,
            queryState,
            controller,
            manager,
            saveableState,
            sectionFilters,
            openKeyState,
        )
    }
    backHandler.transition = transition
    // Back handling stays off with no page or while a transition is running.
    backHandler.isEnabled = page != null && !transitionInProgress
}
