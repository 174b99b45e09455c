package ru.sytanex.styleguide

import android.content.SharedPreferences
import android.view.Window
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

// Part 4 of 10 of the MainActivityKt class. It holds the token gallery
// screen's content: a backdrop box that lays out one entry per visible catalog page,
// a pointer overlay while a transition is active, and the snackbar host.
// Members used here but declared in other parts:
//   private fun tokenGalleryAppLambda20(state: MutableState<CatalogPage>): CatalogPage
//   private fun tokenGalleryAppLambda23(state: MutableState<String>): String
class MainActivityKt {
    @Composable
    private fun tokenGalleryAppLambda40(
        transition: BackTransition,
        page: CatalogPage?,
        catalog: Catalog,
        store: CollectionsStore,
        snackbarState: SnackbarHostState,
        pageState: MutableState<CatalogPage>,
        focusedKeyState: MutableState<String>,
        holder: SaveableStateHolder,
        window: Window,
        indexState: MutableIntState,
        preferences: SharedPreferences,
        controller: SoftwareKeyboardController?,
        manager: FocusManager,
        expandedState: MutableState<Boolean>,
        sheetState: MutableState<Boolean>,
        license: ProLicense,
        tabState: MutableState<CatalogTab>,
        menuState: MutableState<Boolean>,
        filterState: MutableState<String?>,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(getBackground())
                .clipToBounds(),
            contentAlignment = Alignment.TopStart,
        ) {
            val active = transition.active
            // While a transition runs, the back page is laid out first and the current page
            // second, so the current page draws on top. Otherwise only the current page is
            // composed.
            val tabPages = if (active && page != null) listOf(page, tokenGalleryAppLambda20(pageState)) else listOf(tokenGalleryAppLambda20(pageState))
            for (tabPage in tabPages) {
                // Keyed by stateKey so each page keeps its composition when the list shrinks from
                // two entries to one.
                key(tabPage.stateKey) {
                    val isCurrent = tabPage == tokenGalleryAppLambda20(pageState)
                    // Collections pages never resolve a section.
                    val section = catalog.sections.firstOrNull { !tabPage.collections && it.id == tabPage.sectionId }
                    // Folder of a collections page, looked up by its id.
                    val ownFolder = if (tabPage.collections) {
                        store.folders.firstOrNull { it.id == tabPage.folderId }
                    } else {
                        null
                    }
                    // The camera section is gated only when the catalog is not pro.
                    val isCameraSection = !catalog.isPro() && section?.id == "camera"
                    val isProSection = tabPage.pro || (section != null && !catalog.hasSection(section.id))
                    // Null when the page is gated or the card has no details.
                    val technique = tabPage.cardId
                        ?.takeIf { !isCameraSection && !isProSection }
                        ?.let { catalog.byId[it] }
                        ?.takeIf { it.details != null }
                    val threadPhoto: String? = technique?.photo?.file
                    // Hide the back pane's contents from the accessibility tree so a
                    // covered item can't take TalkBack focus.
                    val backPaneSemantics = if (isCurrent) {
                        Modifier
                    } else {
                        Modifier.clearAndSetSemantics { }
                    }
                    val paneModifier = Modifier
                        .fillMaxSize()
                        .then(transition.backLayer(Modifier, !isCurrent))
                        .enterOnOpen(isCurrent && tokenGalleryAppLambda23(focusedKeyState) == tabPage.stateKey)
                        .background(getBackground())
                        .then(backPaneSemantics)
                    Box(modifier = paneModifier) {
                        // Saved state is scoped per stateKey, so a page's state is kept in the
                        // holder while the page is not composed.
                        holder.SaveableStateProvider(tabPage.stateKey) {
                            tokenGalleryAppLambda40Inner(
                                tabPage, threadPhoto, window, technique, transition, isProSection, ownFolder, section, indexState, preferences, catalog, controller, manager, pageState, isCameraSection, expandedState, !isCurrent, holder, sheetState, focusedKeyState, license, tabState, menuState, store, filterState,
                            )
                        }
                    }
                }
            }
            // Added after the pages so it sits above both panes and consumes every pointer change,
            // and neither pane gets input mid-transition.
            if (active) {
                Box(
                    Modifier
                        .matchParentSize()
                        .pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { it.consume() } } },
                )
            }
            // Declared last, so it draws above the pages and the input overlay.
            SnackbarHost(
                snackbarState,
                Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 62.dp),
            )
        }
    }
}
