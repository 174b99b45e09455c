package ru.sytanex.styleguide

import android.content.Context
import android.view.Window
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.Result

@Composable
private fun TokenGalleryApp(window: Window, screenBack: ScreenBack) {
    val context = LocalContext.current.applicationContext
    // One license for the whole composition, shared with the screens below.
    val license = remember(context) { ProLicense(context) }
    // Key of the licensed content; null until the license has been read.
    // The license is read off the main thread, on the IO dispatcher.
    val contentKey = remember { mutableStateOf<String?>(null) }
    // Set once the license has been read, so the catalog never loads before it.
    val licenseReady = remember { mutableStateOf(false) }
    LaunchedEffect(license) {
        contentKey.value = withContext(Dispatchers.IO) { license.contentKey() }
        // Set after contentKey, so when the producer restarts on this flag the key is already in
        // place.
        licenseReady.value = true
    }
    val catalogResult = produceState<Result<Catalog>?>(
        null,
        contentKey.value,
        licenseReady.value,
    ) {
        // Until the license is read the state stays null, so the spinner shows instead of a
        // catalog loaded without its key.
        if (!licenseReady.value) return@produceState
        value = withContext(Dispatchers.IO) { loadCatalog(context, contentKey) }
    }.value
    val catalog = catalogResult?.getOrNull()
    if (catalog == null) {
        // A failed load shows an error instead of spinning forever.
        Box(Modifier.fillMaxSize().background(background), contentAlignment = Alignment.Center) {
            // A null result means the load is still running; a failed Result falls through to the
            // error text.
            if (catalogResult == null) {
                CircularProgressIndicator(Modifier.size(26.dp))
            } else {
                Text("Не удалось открыть каталог", color = ink)
            }
        }
        // Returning here means the state below, including the saved page and query, is created
        // only once a catalog exists.
        return
    }
    val store = remember(context) { CollectionsStore(context) }
    val saveableStateHolder = rememberSaveableStateHolder()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val backTransition = remember(scope) { BackTransition(scope) }
    val preferences = remember(context) {
        context.getSharedPreferences("toggle_display", Context.MODE_PRIVATE)
    }
    // Column count persists in SharedPreferences, clamped to 1..2.
    val columns = remember(preferences) {
        // Stored values outside the range are corrected on read: a stored 3 shows two columns, a 0
        // shows one.
        mutableIntStateOf(preferences.getInt("columns", 2).coerceIn(1, 2))
    }
    var page by rememberSaveable(stateSaver = pageSaver) { mutableStateOf(CatalogPage()) }
    // The page being pushed; null when going back.
    // Plain remember: a pending push does not survive rotation.
    val pendingPush = remember { mutableStateOf<String?>(null) }
    // Whether the collection sheet is open.
    var detailsOpen by rememberSaveable { mutableStateOf(false) }
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Search query.
    var query by rememberSaveable { mutableStateOf("") }
    // Ids of the pages passed on the way down.
    val trail = rememberSaveable { mutableStateOf(ArrayList<String>()) }

    // Opens the folder page of a collection from the sheet.
    fun openFolder(collection: CardCollection) {
        // Set before the page changes, so the transition below reads it as a push.
        pendingPush.value = collection.id
        page = page.push(collection.id)
    }

    // Confirms a save into, or a removal from, a collection.
    fun saved(collection: CardCollection, added: Boolean) {
        scope.launch {
            snackbarHostState.showSnackbar(
                if (added) "Сохранено в «${collection.title}»" else "Убрано из «${collection.title}»",
            )
        }
    }

    val previous = page.previous()
    // The sheet shows only for a technique that has details, or for none selected.
    val sheetOpen = detailsOpen && (selectedId == null || catalog.byId[selectedId]?.details != null)

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Device back pops to the previous page; while the sheet is up it is left alone.
    SideEffect {
        // On the first page there is nothing to pop, so back is not captured there.
        screenBack.captureWhenOpen = !sheetOpen && previous != null
        screenBack.onBack = {
            if (previous != null) {
                keyboardController?.hide()
                focusManager.clearFocus()
                // The page being left drops its saved state, so opening it again starts fresh;
                // pages further up keep theirs.
                saveableStateHolder.removeState(page.currentId)
                // A new list is assigned rather than mutating the old one, so the state sees a
                // changed value.
                trail.value = ArrayList(trail.value - page.currentId)
                query = ""
                // Cleared before the page changes, so the transition slides as a pop.
                pendingPush.value = null
                backTransition.backTo { page = previous }
            }
        }
    }

    CompositionLocalProvider(LocalCatalogBlocks provides catalog.blocks) {
        Scaffold(
            containerColor = Color.Transparent,
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
            snackbarHost = {
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars),
                )
            },
        ) { paddingValues ->
            Box(Modifier.padding(paddingValues)) {
                // Keyed by page id, so a new page value with the same id updates in place without
                // a slide.
                AnimatedContent(
                    targetState = page,
                    contentKey = { it.currentId },
                    transitionSpec = {
                        // A pending push slides the new page in from the end, a pop from the start.
                        val push = pendingPush.value != null
                        (slideInHorizontally { full -> if (push) full else -full } togetherWith
                            slideOutHorizontally { full -> if (push) -full else full })
                            .using(SizeTransform(clip = false))
                    },
                    modifier = Modifier.fillMaxSize(),
                    label = "toggle-page",
                ) { target ->
                    // A page change drops the keyboard and the focus left in the search field.
                    LaunchedEffect(target.currentId) {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    }
                    // Each page id keeps its own saveable state, which stays until that page is
                    // popped.
                    saveableStateHolder.SaveableStateProvider(target.currentId) {
                        entryFor(
                            page = target,
                            catalog = catalog,
                            store = store,
                            license = license,
                            contentKey = contentKey,
                            window = window,
                            columns = columns.intValue,
                            onColumnsChange = { count ->
                                columns.intValue = count
                                preferences.edit().putInt("columns", count).apply()
                            },
                            query = query,
                            onQueryChange = { query = it },
                            onOpenPage = { next ->
                                pendingPush.value = next.currentId
                                trail.value = ArrayList(trail.value + target.currentId)
                                page = next
                            },
                            onOpenTechnique = { id ->
                                selectedId = id
                                detailsOpen = true
                            },
                            onSaved = ::saved,
                        )
                    }
                }
            }
        }
    }

    // Collection sheet for the selected technique, over the current page.
    if (sheetOpen) {
        // With no id selected the sheet opens with a null technique.
        val selectedTechnique = selectedId?.let { catalog.byId[it] }
        CollectionSheet(
            technique = selectedTechnique,
            store = store,
            onClose = {
                detailsOpen = false
                selectedId = null
            },
            onOpenFolder = ::openFolder,
            onSaved = ::saved,
        )
    }
}
