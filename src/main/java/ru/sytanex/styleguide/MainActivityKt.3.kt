package ru.sytanex.styleguide

import android.content.SharedPreferences
import android.view.Window
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

// Main content of the gallery: either the photo viewer, or a column with the header,
// the current screen, the search field and the bottom navigation, with their remembered callbacks.
@Composable
private fun TokenGalleryAppBody(
    page: CatalogPage,
    photo: String?,
    window: Window,
    technique: Technique?,
    transition: BackTransition,
    showPro: Boolean,
    collection: CardCollection?,
    section: Section?,
    columns: MutableIntState,
    preferences: SharedPreferences,
    catalog: Catalog,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    pageState: MutableState<CatalogPage>,
    cameraSection: Boolean,
    searchState: MutableState<String>,
    searchLocked: Boolean,
    holder: SaveableStateHolder,
    filters: MutableState<List<String>>,
    navigation: MutableState<TokenAction?>,
    license: ProLicense,
    sheetOpen: MutableState<Boolean>,
    sheetTechnique: MutableState<Technique?>,
    store: CollectionsStore,
    proKeyInput: MutableState<String>,
) {
    // The photo viewer needs both the photo flag and a URI. `technique!!` throws unless a
    // technique is also selected whenever the photo page is shown.
    if (page.photo && photo != null) {
        PhotoViewer(window = window, uri = photo, title = technique!!.title, onBack = remember(transition) { { transition.finish(true) } })
    } else Column(modifier = Modifier.fillMaxSize().safeDrawingPadding().imePadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The first matching branch wins, so the Pro title overrides the collection, section and
        // search titles. Null means no title text.
        val title = when {
            showPro -> "Pro"
            page.collections -> collection?.title ?: "Коллекции"
            section != null -> section.title
            technique != null || page.searchVisible -> "Поиск по каталогу"
            else -> null
        }
        // `3 - count` swaps between one and two columns (2 -> 1, 1 -> 2), and the new count is
        // saved under "columns". Back is hidden on the Pro screen and on the collections list. The
        // Pro shortcut appears only on the home page without Pro.
        Header(title, columnCount(columns), remember(columns, preferences) { { setColumnCount(columns, 3 - columnCount(columns)); preferences.edit().putInt("columns", columnCount(columns)).apply() } }, backVisible = !showPro && (!page.collections || collection != null), onPro = if (!catalog.isPro && page.stateKey == "home") remember(controller, manager, pageState) { { openProScreen(controller, manager, pageState, navigation) } } else null, onBack = remember(transition) { { transition.finish(true) } })
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            // Branch order sets priority: Pro over detail, detail over collection, collection over
            // the collections list, then camera, section, search results and home.
            when {
                // Restoring clears the search text and the section filters before resetting to a
                // default page.
                showPro -> ProScreen(barcodeUnlocked = catalog.isPro, license = license, keyInput = remember { { value: String -> setProKey(proKeyInput, value) } }, onRestore = remember(searchState, controller, manager, pageState, holder, filters) { {
                    clearSearchInput(searchState, controller, manager)
                    clearSectionFilters(pageState, holder, filters)
                    openPage(pageState, navigation, CatalogPage(), true)
                } })
                // The swatch is used as the accent only in the "color" section or inside a
                // collection. Removal is offered only inside a collection and finishes the
                // transition after removing.
                technique != null -> DetailScreen(technique = technique, accent = technique.swatch.takeIf { section?.id == "color" || collection != null }, onPhoto = remember(pageState) { { openPage(pageState, navigation, currentPage(pageState).copy(photo = true), true) } }, onAddToCollection = remember(controller, manager, sheetOpen, sheetTechnique, technique) { { showCollectionSheet(controller, manager, sheetOpen, sheetTechnique, technique) } }, onRemoveFromCollection = collection?.let { remember(store, collection, technique, transition) { {
                    store.remove(collection.id, technique.id); transition.finish(true)
                } } })
                // Ids missing from the catalog and cards without details are dropped. The list is
                // recomputed only when the collection or catalog changes.
                collection != null -> CollectionGallery(cards = remember(collection, catalog) { collection.cardIds.mapNotNull { catalog.byId[it] }.filter { it.details != null } }, columns = columnCount(columns), onOpen = remember(catalog, pageState, controller, manager) { { card -> openCollectionCard(card, catalog, pageState, controller, manager, navigation) } })
                page.collections -> CollectionsScreen(store = store, onCreate = remember(controller, manager, sheetOpen, sheetTechnique) { { showCollectionSheet(controller, manager, sheetOpen, sheetTechnique) } }, onOpen = remember(pageState) { { current -> openCollection(current, pageState, navigation) } })
                // Every camera card opens the Pro screen instead of a detail page.
                cameraSection -> TechniqueGrid(cards = catalog.bySection.getValue("camera"), query = "", columns = columnCount(columns), activeFilled = false, onOpen = remember(controller, manager, pageState) { { openProScreen(controller, manager, pageState, navigation) } })
                // The query filters the section only while search is visible. `getValue` throws if
                // the section id has no entry in `bySection`.
                section != null -> SectionScreen(section = section, cards = catalog.bySection.getValue(section.id), query = searchQuery(searchState).takeIf { page.searchVisible }.orEmpty(), columns = columnCount(columns), activeFilters = sectionFilters(filters), onFilters = remember(filters) { { value -> setSectionFilters(filters, value) } }, onOpen = remember(catalog, pageState, controller, manager) { { card -> openSectionCard(card, catalog, pageState, controller, manager, navigation) } })
                // A blank query falls through to the home screen.
                page.searchVisible && searchQuery(searchState).isNotBlank() -> TechniqueGrid(cards = catalog.searchableCards, query = searchQuery(searchState), columns = columnCount(columns), onOpen = remember(catalog, pageState, controller, manager) { { card -> openSearchResult(card, catalog, pageState, controller, manager, navigation) } })
                else -> HomeScreen(sections = catalog.sections, columns = columnCount(columns), onTechniques = remember(catalog) { { section -> catalogSectionFor(catalog, section) } }, onOpen = remember(catalog, searchState, controller, manager, pageState) { { section ->
                    if (catalog.hasSection(section.id)) {
                        // Sections the catalog lacks open the Pro screen instead.
                        clearSearchInput(searchState, controller, manager)
                        openPage(pageState, navigation, currentPage(pageState).copy(sectionId = section.id, searchVisible = false), true)
                    } else openProScreen(controller, manager, pageState, navigation)
                } })
            }
        }
        // Shown under the same condition as `searchOpen` below, so the field and the nav state
        // agree.
        if (page.searchVisible && !cameraSection && !showPro) SearchField(query = searchQuery(searchState), onQuery = remember(searchState) { { value -> setSearchQuery(searchState, value) } }, inSection = section != null, locked = !searchLocked, onClear = remember(controller, manager) { { dismissKeyboard(controller, manager) } })
        BottomNav(active = page.collections, searchOpen = page.searchVisible && !cameraSection && !showPro, onHome = remember(pageState, searchState, controller, manager, holder, filters) { {
            when {
                // From Pro, only the Pro flag is dropped. Collections return to the catalog. Any
                // other page is fully reset.
                currentPage(pageState).pro -> openPage(pageState, navigation, currentPage(pageState).copy(pro = false))
                currentPage(pageState).collections -> openPage(pageState, navigation, currentPage(pageState).asCatalog())
                else -> {
                    clearSearchInput(searchState, controller, manager)
                    clearSectionFilters(pageState, holder, filters)
                    openPage(pageState, navigation, CatalogPage())
                }
            }
        } }, onCatalog = remember(catalog, pageState, searchState, controller, manager, holder, filters) { {
            when {
                // Without Pro, the camera section is left for a fresh page with search open.
                !catalog.isPro && currentPage(pageState).sectionId == "camera" -> {
                    clearSearchInput(searchState, controller, manager)
                    clearSectionFilters(pageState, holder, filters)
                    openPage(pageState, navigation, CatalogPage(searchVisible = true))
                }
                // If search is already open, this closes it and clears its text.
                currentPage(pageState).searchVisible -> {
                    clearSearchInput(searchState, controller, manager)
                    openPage(pageState, navigation, currentPage(pageState).copy(searchVisible = false))
                }
                else -> openPage(pageState, navigation, currentPage(pageState).asCatalog().copy(cardId = null, searchVisible = true))
            }
        } }, onSearch = remember(controller, manager, pageState) { {
            // Hides the keyboard, then opens the collections root with the collection, photo and
            // Pro state cleared.
            dismissKeyboard(controller, manager)
            openPage(pageState, navigation, currentPage(pageState).copy(collections = true, collectionId = null, collectionCardId = null, photo = false, pro = false), true)
        } })
    }
}
