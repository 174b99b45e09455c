/*
 * Hosts the token gallery: the activity sends every touch through an edge back-swipe detector,
 * registers one shared back callback and shows either the gallery or a signature error.
 * TokenGalleryApp reads the license on the IO dispatcher, then loads the catalog, and only after
 * that creates the navigation state: current CatalogPage, pending open key, collection sheet,
 * query, section filters and column count. These MutableState objects are passed down to
 * TokenGalleryAppPages and TokenGalleryAppBody. Navigation helpers copy the current CatalogPage
 * and write it back through open(), which also decides whether the move animates. During a back
 * transition the previous and current pages are composed together, each under its own saveable
 * state key.
 */
package ru.sytanex.styleguide

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activity that owns the back-gesture plumbing and sets the Compose content; all gallery state
 * lives in the composition, not in fields here.
 */
class MainActivity : ComponentActivity() {

    /**
     * One ScreenBack instance is shared three ways: it is the back-dispatcher callback, it
     * receives edge-swipe progress and finish, and the composition sets its transition and
     * isEnabled through onBackTransition.
     */
    private val screenBack = ScreenBack()

    // Порог касания берём у платформы; лениво, к моменту первого жеста.
    private val touchSlop by lazy { ViewConfiguration.get(this).scaledTouchSlop }

    /** Обратный свайп от края: необработанные события уходят в штатный диспатч Activity,
     *  ход жеста и его завершение передаются в [ScreenBack]. */
    private val edgeBack = EdgeBackSwipe(
        dispatchToWindow = { super.dispatchTouchEvent(it) },
        onProgress = screenBack::move,
        onFinish = screenBack::finish,
    )

    /**
     * Every touch event goes through edgeBack.dispatch, and its result is returned as the
     * activity's answer. The decor width in pixels, the display density and the platform slop are
     * passed on each call. The enabled flag is read from screenBack on each event, so disabling
     * back in the composition also stops new edge swipes.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Зоны системных жестов снимаем только в начале касания.
        val insets = if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // If the decor view has no root insets yet, zero insets are used instead of failing.
            ViewCompat.getRootWindowInsets(window.decorView)
                ?.getInsets(WindowInsetsCompat.Type.systemGestures()) ?: Insets.NONE
        } else {
            // Move, up and cancel events carry zero insets here; the system gesture zones are only
            // measured on ACTION_DOWN.
            Insets.NONE
        }
        // The swipe recognizer gets the raw event and the pixel width of the window, so edge
        // distances and the slop are both in pixels.
        return edgeBack.dispatch(
            event,
            window.decorView.width,
            resources.displayMetrics.density,
            touchSlop,
            enabled = screenBack.isEnabled,
            systemEdges = insets,
        )
    }

    /**
     * super.onCreate runs first, then the back callback is registered, and only then is content
     * set, so the callback exists before any composition can toggle it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered without a lifecycle owner; whether it intercepts back presses is decided only
        // by its isEnabled flag, which onBackTransition updates after each composition.
        onBackPressedDispatcher.addCallback(screenBack)
        // Полностью прозрачные бары со светлыми иконками.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )
        // Без ожидаемой подписи вместо приложения показываем экран ошибки.
        val signatureOk = hasReleaseSigner(this)
        // The signature result is computed once per onCreate and captured by this lambda, so a
        // recreated activity checks it again.
        setContent {
            TokenGalleryTheme {
                // A failed check replaces the whole app; TokenGalleryApp and its license and
                // catalog loading are not composed at all.
                if (signatureOk) {
                    TokenGalleryApp(window, screenBack)
                } else {
                    // safeDrawingPadding keeps the message clear of the transparent system bars
                    // set up by enableEdgeToEdge above.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(background)
                            .safeDrawingPadding()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.invalid_apk_signature),
                            color = ink,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

// Null strings are stored as empty strings and read back as null; the last entry may be absent.
private val pageSaver: Saver<CatalogPage, Any> = listSaver(
    save = {
        listOf(
            it.sectionId ?: "",
            it.catalogCardId ?: "",
            it.search,
            it.collections,
            it.folderId ?: "",
            it.folderCardId ?: "",
            it.photo,
            it.pro,
        )
    },
    restore = {
        CatalogPage(
            sectionId = (it[0] as String).ifEmpty { null },
            catalogCardId = (it[1] as String).ifEmpty { null },
            search = it[2] as Boolean,
            collections = it[3] as Boolean,
            folderId = (it[4] as String).ifEmpty { null },
            folderCardId = (it[5] as String).ifEmpty { null },
            photo = it[6] as Boolean,
            pro = it.getOrNull(7) == true,
        )
    },
)

/**
 * Root of the gallery. It shows a spinner or an error until a catalog is available, and only then
 * remembers the rest of its state. Because of the early return, every remember and
 * rememberSaveable below it enters the composition only once a catalog exists.
 */
@Composable
internal fun TokenGalleryApp(window: Window, screenBack: ScreenBack) {
    // The application context is used as the remember key and for the license, store and
    // preferences, so none of them hold the activity itself.
    val context = LocalContext.current.applicationContext
    // One license for the whole composition, shared with the screens below.
    val license = remember(context) { ProLicense(context) }
    // Key of the licensed content; null until the license has been read.
    // The license is read off the main thread, on the IO dispatcher.
    val contentKey = remember { mutableStateOf<String?>(null) }
    // Set once the license has been read, so the catalog never loads before it.
    val licenseReady = remember { mutableStateOf(false) }
    // Runs once per license instance. contentKey is written before licenseReady, so when
    // produceState restarts on licenseReady it already sees the key that was read.
    LaunchedEffect(license) {
        contentKey.value = withContext(Dispatchers.IO) { tokenGalleryAppCachedKey(license) }
        licenseReady.value = true
    }
    // Both keys restart the producer. licenseReady flips once, from false to true. contentKey also
    // changes when ProScreen reports an activation, which reloads the catalog for the new key. The
    // result starts as null.
    val catalogResult = produceState<Result<Catalog>?>(
        null,
        contentKey.value,
        licenseReady.value,
    ) {
        // Before the license is read the producer returns at once, leaving null, which keeps the
        // spinner on screen.
        if (!licenseReady.value) return@produceState
        // The contentKey state object itself is handed to the loader, not its current value; the
        // loader's result, success or failure, becomes the produced value.
        value = withContext(Dispatchers.IO) { tokenGalleryAppLoadCatalog(context, contentKey) }
    }.value
    // A null result means the load is still pending. A failed Result gives a null catalog here
    // while catalogResult stays non-null, and this difference chooses spinner versus error below.
    val catalog = catalogResult?.getOrNull()
    if (catalog == null) {
        // A failed load shows an error instead of spinning forever.
        Box(Modifier.fillMaxSize().background(background), contentAlignment = Alignment.Center) {
            // Example: before the load finishes catalogResult is null and the spinner shows; after
            // a failure it is a failed Result, so the text is shown instead.
            if (catalogResult == null) {
                CircularProgressIndicator(Modifier.size(26.dp))
            } else {
                Text("Не удалось открыть каталог", color = ink)
            }
        }
        // Nothing after this line composes until a catalog has loaded.
        return
    }
    // Keyed on the application context, so one store serves the sheet, the collection screens and
    // the removal action for as long as the context is the same.
    val store = remember(context) { CollectionsStore(context) }
    // Each page pane saves its state under its stateKey through this holder; clearSectionFilters
    // removes section entries from it.
    val saveableStateHolder = rememberSaveableStateHolder()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // A new BackTransition is created only if the coroutine scope changes; the same instance is
    // given to the back handler, the pages and the header's back button.
    val backTransition = remember(scope) { BackTransition(scope) }
    val preferences = remember(context) {
        // The Header's column toggle writes the "columns" key back into this same preferences
        // file.
        context.getSharedPreferences("toggle_display", Context.MODE_PRIVATE)
    }
    // Column count persists in SharedPreferences, clamped to 1..2.
    val columns = remember(preferences) {
        // Example: a stored 2 stays 2, a missing key gives the default 2, a stored 5 becomes 2 and
        // 0 becomes 1.
        mutableIntStateOf(preferences.getInt("columns", 2).coerceIn(1, 2))
    }
    // pageSaver turns the page into a list, so the current page survives rotation and process
    // recreation, unlike openKey below.
    val page = rememberSaveable(stateSaver = pageSaver) { mutableStateOf(CatalogPage()) }
    // The key of the page being opened ("entering"); null when going back.
    // Plain remember: a pending push does not survive rotation.
    val openKey = remember { mutableStateOf<String?>(null) }
    // Whether the collection sheet is open, and for which card.
    val sheetOpen = rememberSaveable { mutableStateOf(false) }
    // A null card id with the sheet open means it was opened from the collections screen without a
    // technique, for creating a collection.
    val sheetCardId = rememberSaveable { mutableStateOf<String?>(null) }
    // Search query.
    val query = rememberSaveable { mutableStateOf("") }
    // Chosen section filters, one id per level.
    val sectionFilters = rememberSaveable { mutableStateOf(ArrayList<String>()) }

    // May be null where no software keyboard controller is available; the helpers below call it
    // with ?. for that reason.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Recomputed on every recomposition from the current page; null on a page that has no
    // predecessor.
    val previous = readPage(page).previous()

    // Device back pops to the previous page; while the sheet is up it is left alone. On the first
    // page there is nothing to pop, so back is not captured there.
    SideEffect {
        // SideEffect runs after every successful composition, so onPop always captures the current
        // state objects. Back is disabled while a transition is active, so a second back press
        // cannot start another pop mid-animation.
        onBackTransition(
            backTransition, screenBack, previous.takeIf { !readFlag(sheetOpen) }, backTransition.active,
            page, query, keyboardController, focusManager, saveableStateHolder, sectionFilters, openKey,
        )
    }

    // Screens below read the catalog blocks through LocalCatalogBlocks rather than taking them as
    // parameters.
    CompositionLocalProvider(LocalCatalogBlocks provides catalog.blocks) {
        TokenGalleryAppPages(
            backTransition, previous, catalog, store, snackbarHostState, page, openKey, saveableStateHolder, window,
            columns, preferences, keyboardController, focusManager, query, sectionFilters, license, sheetOpen, sheetCardId, contentKey,
        )
        // Collection sheet for the selected technique, over the current page.
        if (readFlag(sheetOpen)) {
            // card is null when no card id was stored or the id is not in the catalog. Creating a
            // collection opens it as a folder page, and saving shows a snackbar through saved().
            CollectionSheet(
                card = readSheetId(sheetCardId)?.let { catalog.byId[it] },
                store = store,
                onDismiss = {
                    writeFlag(sheetOpen, false)
                    writeSheetId(sheetCardId, null)
                },
                onCreated = { openFolder(page, openKey, it) },
                onSaved = { folder, added -> saved(snackbarHostState, scope, folder, added) },
            )
        }
    }
}

/**
 * Top bar with three parts: a weighted title area, an optional Pro shortcut and an optional column
 * switch. A null backLabel shows the Wordmark and no back button. A null onPro hides the shortcut.
 */
@Composable
private fun Header(
    backLabel: String?,
    columns: Int,
    onColumns: () -> Unit,
    showColumns: Boolean,
    onPro: (() -> Unit)?,
    onBack: () -> Unit,
) {
    // Shared by the shadow, clip and background of the column button so all three follow the same
    // corners.
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes this area take the width left after the fixed-size buttons, so a long
        // title is ellipsized instead of pushing them off the row.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a back label the header shows the wordmark instead of a back button.
            if (backLabel == null) {
                Wordmark()
            } else {
                // A 44 dp square gives the small back glyph a larger touch target; the content
                // description makes it readable as a button.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .semantics { contentDescription = "Назад" }
                        .clickable(role = Role.Button, onClick = onBack),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Glyph(Mark.BACK, Modifier.size(22.dp), muted)
                }
                Text(
                    text = backLabel,
                    color = ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // Only shown when onPro is passed; the same lambda is its click action.
        onPro?.let {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .clickable(role = Role.Button, onClick = it),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Pro",
                    color = accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }

        // Example: with columns == 1 the button shows the LIST glyph and its click label offers
        // switching to two columns; with 2 it shows GRID and offers one column.
        if (showColumns) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .softShadow(shape)
                    .clip(shape)
                    .background(surface)
                    .semantics {
                        // Describes the current layout, while onClickLabel below describes what a
                        // tap will do.
                        contentDescription = if (columns == 1) "Одна колонка" else "Две колонки"
                    }
                    .clickable(
                        onClickLabel = if (columns == 1) {
                            "Показать в две колонки"
                        } else {
                            "Показать в одну колонку"
                        },
                        role = Role.Button,
                        onClick = onColumns,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Glyph(
                    if (columns == 1) Mark.LIST else Mark.GRID,
                    Modifier.size(22.dp),
                    accent,
                )
            }
        }
    }
}

// The private Wordmark composable draws the app name twice as offset colour shadows
// beneath a third, ink-coloured copy.
@Composable
private fun Wordmark() {
    // The same name and style are used for all three copies, so they stay the same width and line
    // up apart from the offsets.
    val name = stringResource(R.string.app_name)
    val style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
    Box(contentAlignment = Alignment.TopStart) {
        // IntOffset is in pixels, not dp, so the 3-pixel shift stays the same physical size only
        // at one density. clearAndSetSemantics keeps accessibility services from reading the name
        // three times.
        Text(
            text = name,
            color = Color(0xD9FF47CB),
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .offset { IntOffset(-3, 0) }
                .clearAndSetSemantics { },
        )
        // Mirror of the first copy, shifted the other way.
        Text(
            text = name,
            color = Color(0xD935DBFF),
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .offset { IntOffset(3, 0) }
                .clearAndSetSemantics { },
        )
        // Drawn last in the Box, so it sits on top of both shifted copies; it is the only copy
        // with semantics.
        Text(
            text = name,
            color = ink,
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Bottom bar: two weighted tabs around a fixed-size search button. The Catalog tab is marked
 * selected only when neither collections nor search is active.
 */
@Composable
private fun BottomNav(
    collectionsOpen: Boolean,
    searching: Boolean,
    onCatalog: () -> Unit,
    onSearch: () -> Unit,
    onCollections: () -> Unit,
) {
    // Shared by the search button's shadow and clip; NavItem builds its own shape with the same
    // radius.
    val nav = RoundedCornerShape(15.dp)
    Row(
        Modifier.fillMaxWidth().background(surface).padding(horizontal = 13.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Example: on a search page searching is true, so this tab is not selected even though the
        // catalog is showing.
        NavItem(Modifier.weight(1f), "Разделы", !collectionsOpen && !searching, onCatalog)

        // Центральная «Поиск» — поднятая кнопка: прямоугольник со скруглёнными
        // углами с мягкой тенью. В режиме поиска заливается цветом выделения,
        // а лупа окрашивается акцентом.
        Box(
            Modifier
                .size(46.dp)
                .softShadow(nav)
                .clip(nav)
                .background(if (searching) selected else surface)
                .semantics {
                    // While searching, the same button closes search, and onSearch in
                    // TokenGalleryAppBody toggles it off.
                    contentDescription = if (searching) "Закрыть поиск" else "Поиск"
                }
                .clickable(role = Role.Button, onClick = onSearch),
            contentAlignment = Alignment.Center,
        ) {
            Glyph(Mark.SEARCH, Modifier.size(23.dp), if (searching) accent else muted)
        }

        // Selected whenever the page is in collections mode, including a folder or a card inside
        // one.
        NavItem(Modifier.weight(1f), "Коллекции", collectionsOpen, onCollections)
    }
}

// Поле поиска в режиме ввода.
@Composable
private fun SearchField(
    query: String,
    onChange: (String) -> Unit,
    inSection: Boolean,
    autoFocus: Boolean,
    onSubmit: () -> Unit,
) {
    // Remembered so the same requester stays attached across recompositions.
    val focus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on autoFocus, so the effect runs again when autoFocus turns true. TokenGalleryAppBody
    // passes autoFocus false for the back pane during a transition, so only the current pane takes
    // focus and opens the keyboard.
    LaunchedEffect(focus, autoFocus) {
        if (autoFocus) {
            focus.requestFocus()
            keyboard?.show()
        }
    }
    val shape = RoundedCornerShape(13.dp)
    // Single line with an IME Search action; pressing it calls onSubmit, which the body uses only
    // to hide the keyboard, not to run a query.
    BasicTextField(
        value = query,
        onValueChange = onChange,
        modifier =
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)
            .focusRequester(focus),
        textStyle = TextStyle(color = ink, fontSize = 16.sp, lineHeight = 21.sp),
        singleLine = true,
        cursorBrush = SolidColor(accent),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
        decorationBox = { input ->
            Row(
                Modifier.fillMaxWidth()
                    .softShadow(shape)
                    .clip(shape)
                    .background(surface)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Glyph(Mark.SEARCH, Modifier.size(21.dp), muted)
                Spacer(Modifier.width(9.dp))
                Box(Modifier.weight(1f)) {
                    // The placeholder and the input share one Box, so the hint sits under the
                    // cursor and disappears with the first character.
                    if (query.isEmpty()) {
                        Text(
                            if (inSection) "Поиск по разделу…" else "Поиск по библиотеке…",
                            color = muted,
                            fontSize = 16.sp,
                        )
                    }
                    input()
                }
                // The clear action only appears for a non-empty query; it goes through onChange
                // with an empty string and does not remove focus.
                if (query.isNotEmpty()) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "Очистить",
                        color = muted,
                        modifier = Modifier.clickable { onChange("") }.padding(10.dp),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        },
    )
}

@Composable
private fun SearchFieldContent(
    shape: RoundedCornerShape,
    query: String,
    onQueryChange: (String) -> Unit,
    inSection: Boolean,
    input: @Composable () -> Unit
) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 40.dp)
        .clip(shape)
        .background(surface)
        .border(1.dp, elevated, shape)
        .padding(start = 11.dp, end = 4.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
) {
    Box(
        modifier = Modifier
            .weight(1f)
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        if (query.isEmpty()) {
            Text(
                text = if (inSection) "Поиск в разделе" else "Поиск по всем разделам",
                color = muted,
                fontSize = 16.sp,
                lineHeight = 21.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        input()
    }
    if (query.isNotEmpty()) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(10.dp))
                .semantics { contentDescription = "Очистить поиск" }
                .clickable(role = Role.Button) { onQueryChange("") },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "×",
                color = muted,
                fontSize = 20.sp
            )
        }
    }
}

internal fun readQuery(state: MutableState<String>): String = state.value

/**
 * These one-line helpers only read or write the state's value; callers use them instead of
 * touching .value directly.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * intValue reads the primitive int of MutableIntState without boxing.
 */
private fun readColumns(state: MutableIntState): Int = state.intValue

private fun readPage(state: MutableState<CatalogPage>): CatalogPage = state.value

private fun readSheetId(state: MutableState<String?>): String? = state.value

private fun readSheetOpen(state: MutableState<Boolean>): Boolean = state.value

private fun writeSheetOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readOpenKey(state: MutableState<String?>): String? = state.value

private fun readPendingTitle(state: MutableState<String>): String = state.value

private fun readList(state: MutableState<ArrayList<String>>): ArrayList<String> = state.value

private fun writeSearch(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeOpenKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun writePage(state: MutableState<CatalogPage>, value: CatalogPage) {
    state.value = value
}

private fun writeSections(state: MutableState<ArrayList<String>>, value: ArrayList<String>) {
    state.value = value
}

private fun writeSheetId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun writeColumns(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Hides the keyboard when there is a controller, and clears focus in any case so no text field
 * keeps focus after navigation.
 */
internal fun dismissKeyboard(controller: SoftwareKeyboardController?, manager: FocusManager) {
    controller?.hide()
    manager.clearFocus()
}

/**
 * Empties the query before dismissing the keyboard; callers use it when a page stops showing
 * search.
 */
private fun clearSearchInput(
    state: MutableState<String>,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
) {
    writeSearch(state, "")
    dismissKeyboard(controller, manager)
}

/**
 * Every navigation writes the page through this function. A non-animated call sets openKey to
 * null, which clears any pending enter animation.
 */
private fun open(
    state: MutableState<CatalogPage>,
    openKey: MutableState<String?>,
    page: CatalogPage,
    animate: Boolean = false,
) {
    // Only an animated move to a page with a different state key records that key.
    val animatedKey = page.stateKey.takeIf { animate && it != readPage(state).stateKey }
    // Example: on the "home" page, an animated open of a page whose stateKey is "x" records "x",
    // so the new pane runs enterOnOpen. An animated open to a page with the same stateKey records
    // null.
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
    // Cards without details have nothing to show, so tapping them does nothing.
    if (card.details == null) return
    // Camera cards outside collections are only available in Pro.
    if (!catalog.isPro && !readPage(page).collections && readPage(page).sectionId == "camera") return
    // The keyboard is dismissed only after both guards pass, so a tap that is refused leaves focus
    // where it was.
    dismissKeyboard(controller, manager)
    val current = readPage(page)
    // In collections mode the card opens through folderCardId, otherwise through catalogCardId.
    // All other page fields carry over.
    val next = if (current.collections) {
        current.copy(folderCardId = card.id)
    } else {
        current.copy(catalogCardId = card.id)
    }
    // Opening a card is animated; the pane for the new stateKey enters on open.
    open(
        state = page,
        openKey = openKey,
        page = next,
        animate = true,
    )
}

/**
 * Always enters collections mode. folderCardId is cleared so the folder opens on its grid, not on
 * a card left from an earlier visit.
 */
internal fun openFolder(
    page: MutableState<CatalogPage>,
    openKey: MutableState<String?>,
    collection: CardCollection,
) {
    open(
        page,
        openKey,
        readPage(page).copy(collections = true, folderId = collection.id, folderCardId = null),
        animate = true,
    )
}

/**
 * Must run before the page changes, because it reads the section of the current page. It drops
 * both saved states kept under that section's keys and empties the filter list, so coming back to
 * the section starts fresh.
 */
private fun clearSectionFilters(
    page: MutableState<CatalogPage>,
    saveableState: SaveableStateHolder,
    sectionFilters: MutableState<ArrayList<String>>,
) {
    val section = readPage(page).sectionId
    if (section != null) {
        saveableState.removeState("section-$section")
        saveableState.removeState("section-$section-search")
    }
    writeSections(sectionFilters, ArrayList())
}

/**
 * Pops to CatalogPage.previous(); on a page with no predecessor it returns without changing
 * anything. Clean-up runs before open, since both checks compare the current page with the
 * destination.
 */
internal fun back(
    page: MutableState<CatalogPage>,
    query: MutableState<String>,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    saveableState: SaveableStateHolder,
    sectionFilters: MutableState<ArrayList<String>>,
    openKey: MutableState<String?>,
) {
    val destination = readPage(page).previous() ?: return
    // Example: popping from a search page to one with search false empties the query and hides the
    // keyboard; popping between two search pages keeps the query.
    if (readPage(page).search && !destination.search) clearSearchInput(query, controller, manager)
    if (readPage(page).sectionId != null && destination.sectionId == null) {
        // Filters are cleared only when leaving a section for a page without one; moving between
        // pages inside the section keeps them.
        clearSectionFilters(page, saveableState, sectionFilters)
    }
    // Not animated, so openKey becomes null and no pane plays the enter animation on a pop.
    open(page, openKey, destination)
}

/**
 * With no technique the sheet opens with a null card id; the keyboard is dismissed first so it
 * does not cover the sheet.
 */
private fun showCollectionSheet(
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    card: MutableState<String?>,
    visible: MutableState<Boolean>,
    technique: Technique? = null,
) {
    dismissKeyboard(controller, manager)
    writeSheetId(card, technique?.id)
    writeSheetOpen(visible, true)
}

/**
 * Keeps every field of the current page and only sets pro, so the Pro page opens on top of
 * wherever the user was.
 */
internal fun openPro(
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    page: MutableState<CatalogPage>,
    openKey: MutableState<String?>,
) {
    dismissKeyboard(controller, manager)
    open(page, openKey, readPage(page).copy(pro = true), animate = true)
}

/**
 * Any snackbar on screen is dismissed first, so the new message replaces it instead of waiting in
 * the queue. showSnackbar suspends until the message goes away, so it runs in a launched
 * coroutine.
 */
private fun saved(
    snack: SnackbarHostState,
    scope: CoroutineScope,
    collection: CardCollection,
    added: Boolean,
) {
    snack.currentSnackbarData?.dismiss()
    scope.launch {
        // Example: adding to a collection titled A shows "Добавлено в «A»"; a card already there
        // shows "Уже в коллекции «A»".
        val prefix = if (added) "Добавлено в «" else "Уже в коллекции «"
        snack.showSnackbar(prefix + collection.title + "»")
    }
}

/**
 * Called from SideEffect after each composition. It replaces onPop with a lambda over the current
 * state objects and hands the transition to the back handler. Example: back is enabled when a
 * previous page exists and no transition is running; it is disabled when the page passed is null
 * or a transition is active.
 */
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
    backHandler.isEnabled = page != null && !transitionInProgress
}

// Holds the token gallery
// screen's content: a backdrop box that lays out one entry per visible catalog page,
// a pointer overlay while a transition is active, and the snackbar host.
@Composable
private fun TokenGalleryAppPages(
    transition: BackTransition,
    previous: CatalogPage?,
    catalog: Catalog,
    store: CollectionsStore,
    snackbarState: SnackbarHostState,
    pageState: MutableState<CatalogPage>,
    openKeyState: MutableState<String?>,
    holder: SaveableStateHolder,
    window: Window,
    columns: MutableIntState,
    preferences: SharedPreferences,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    queryState: MutableState<String>,
    sectionFilters: MutableState<ArrayList<String>>,
    license: ProLicense,
    sheetOpen: MutableState<Boolean>,
    sheetCardId: MutableState<String?>,
    contentKey: MutableState<String?>,
) {
    // clipToBounds keeps a sliding pane from drawing outside the gallery area during a transition.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Read once per composition, so the pane list and the overlay below agree on whether a
        // transition is running.
        val active = transition.active
        // Example: during a back transition from a card to its section the list is the section
        // page, then the card page. The previous page is composed first, so it lies underneath.
        // Outside a transition only the current page is composed.
        val shownPages = if (active && previous != null) listOf(previous, readPage(pageState)) else listOf(readPage(pageState))
        for (shownPage in shownPages) {
            // Keying by stateKey keeps each pane's composition, and its remembered state, when the
            // list grows from one page to two or shrinks back.
            key(shownPage.stateKey) {
                // Compares whole CatalogPage values, so only the pane whose page equals the
                // current page counts as current.
                val isCurrent = shownPage == readPage(pageState)
                // Collections pages never resolve a section, even if sectionId is set.
                val section = catalog.sections.firstOrNull { !shownPage.collections && it.id == shownPage.sectionId }
                // Folder of a collections page, looked up by its id.
                val ownFolder = if (shownPage.collections) {
                    store.folders.firstOrNull { it.id == shownPage.folderId }
                } else {
                    null
                }
                // True only for the camera section when the catalog is not Pro; the body then
                // shows the locked grid.
                val isCameraSection = !catalog.isPro && section?.id == "camera"
                // A page counts as Pro either through its pro flag or because its section is not
                // available in this catalog.
                val isProSection = shownPage.pro || (section != null && !catalog.hasSection(section.id))
                // No technique is resolved on locked or Pro pages, and cards without details are
                // dropped, so the body falls through to the section, Pro or other screens.
                val technique = shownPage.cardId
                    ?.takeIf { !isCameraSection && !isProSection }
                    ?.let { catalog.byId[it] }
                    ?.takeIf { it.details != null }
                // Non-null only when a technique was resolved; TokenGalleryAppBody relies on this
                // when it uses technique!! for the photo viewer.
                val photo: String? = technique?.photo?.file
                // Hide the back pane's contents from the accessibility tree so a
                // covered item can't take TalkBack focus.
                val backPaneSemantics = if (isCurrent) {
                    Modifier
                } else {
                    Modifier.clearAndSetSemantics { }
                }
                // The back pane gets the transition's back-layer modifier. enterOnOpen is active
                // only on the current pane, and only when openKey matches its stateKey, which
                // open() sets only for animated moves.
                val paneModifier = Modifier
                    .fillMaxSize()
                    .then(with(transition) { Modifier.backLayer(!isCurrent) })
                    .enterOnOpen(isCurrent && readOpenKey(openKeyState) == shownPage.stateKey)
                    .background(background)
                    .then(backPaneSemantics)
                Box(modifier = paneModifier) {
                    // Saved state is scoped to the page's stateKey, so two panes with different
                    // keys keep separate scroll and input state.
                    holder.SaveableStateProvider(shownPage.stateKey) {
                        TokenGalleryAppBody(
                            shownPage, photo, window, technique, transition, isProSection, ownFolder, section, columns, preferences, catalog, controller, manager, pageState, isCameraSection, queryState, !isCurrent, holder, sectionFilters, openKeyState, license, sheetOpen, sheetCardId, store, contentKey,
                        )
                    }
                }
            }
        }
        // Full-size box on top of both panes; the pointer handler is attached only while a
        // transition is active.
        if (active) {
            Box(
                Modifier
                    .matchParentSize()
                    .pointerInput(Unit, tokenGalleryAppPointerHandler),
            )
        }
        // The 62 dp bottom padding lifts snackbars above the bottom navigation as well as the
        // system navigation bar.
        SnackbarHost(
            snackbarState,
            Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 62.dp),
        )
    }
}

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
    filters: MutableState<ArrayList<String>>,
    openKey: MutableState<String?>,
    license: ProLicense,
    sheetOpen: MutableState<Boolean>,
    sheetCardId: MutableState<String?>,
    store: CollectionsStore,
    contentKey: MutableState<String?>,
) {
    // The photo viewer replaces the whole column, header and navigation included, when the page
    // asks for a photo and one was resolved. technique!! holds because photo is only non-null when
    // a technique was found. Closing goes through the same transition as the back button.
    if (page.photo && photo != null) {
        PhotoViewer(window = window, file = photo, description = technique!!.title, onClose = remember(transition) { { transition.finish(true) } })
    } else Column(modifier = Modifier.fillMaxSize().safeDrawingPadding().imePadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A null title makes Header show the Wordmark instead of a back button. Example: a
        // collections page without a folder shows "Коллекции"; a search page outside any section
        // shows "Поиск по каталогу".
        val title = when {
            showPro -> "Pro"
            page.collections -> collection?.title ?: "Коллекции"
            section != null -> section.title
            technique != null || page.searchVisible -> "Поиск по каталогу"
            else -> null
        }
        // `3 - count` swaps between one and two columns (2 -> 1, 1 -> 2), and the new count is
        // saved under "columns". Pro and the collections list show back but no column switch. The
        // Pro shortcut appears only on the home page without Pro.
        Header(title, readColumns(columns), remember(columns, preferences) { { writeColumns(columns, 3 - readColumns(columns)); preferences.edit().putInt("columns", readColumns(columns)).apply() } }, showColumns = !showPro && (!page.collections || collection != null), onPro = if (!catalog.isPro && page.stateKey == "home") remember(controller, manager, pageState) { { openPro(controller, manager, pageState, openKey) } } else null, onBack = remember(transition) { { transition.finish(true) } })
        // Weighted so the current screen fills the height left between the header and the search
        // field and navigation below it.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            // Branch order matters. Pro wins over everything, and a resolved technique wins over
            // the collection and section screens. For example, a folder page with folderCardId set
            // shows the card, not the folder grid.
            when {
                // Activation writes a new contentKey, which restarts the catalog load in
                // TokenGalleryApp. Continuing clears search and section state, then opens a fresh
                // home page with animation.
                showPro -> ProScreen(isPro = catalog.isPro, license = license, onActivated = remember { { value: String -> contentKey.value = value } }, onContinue = remember(searchState, controller, manager, pageState, holder, filters) { {
                    clearSearchInput(searchState, controller, manager)
                    clearSectionFilters(pageState, holder, filters)
                    open(pageState, openKey, CatalogPage(), true)
                } })
                // The swatch is passed only in the "color" section or inside a collection. Removal
                // is offered only inside a collection: it drops the card from that collection and
                // then pops back with the transition.
                technique != null -> DetailScreen(card = technique, swatch = technique.swatch.takeIf { section?.id == "color" || collection != null }, onOpenPhoto = remember(pageState) { { open(pageState, openKey, readPage(pageState).copy(photo = true), true) } }, onAdd = remember(controller, manager, sheetOpen, sheetCardId, technique) { { showCollectionSheet(controller, manager, sheetCardId, sheetOpen, technique) } }, onRemove = collection?.let { remember(store, collection, technique, transition) { {
                    store.remove(collection.id, technique.id); transition.finish(true)
                } } })
                // Ids missing from the catalog are skipped by mapNotNull, and cards without
                // details are filtered out, so the gallery only shows openable cards.
                collection != null -> CollectionGallery(cards = remember(collection, catalog) { collection.cardIds.mapNotNull { catalog.byId[it] }.filter { it.details != null } }, columns = readColumns(columns), onOpen = remember(catalog, pageState, controller, manager) { tokenGalleryAppOpenCollectionCardAction(catalog, pageState, controller, manager, openKey) })
                // Creating a collection opens the sheet without a card; the sheet's onCreated then
                // opens the new folder.
                page.collections -> CollectionsScreen(store = store, onCreate = remember(controller, manager, sheetOpen, sheetCardId) { { showCollectionSheet(controller, manager, sheetCardId, sheetOpen) } }, onOpen = remember(pageState) { tokenGalleryAppOpenFolderAction(pageState, openKey) })
                // Locked camera section: the full camera list with no query and no details arrow,
                // where any tap leads to the Pro page instead of a card.
                cameraSection -> TechniqueGrid(techniques = catalog.bySection.getValue("camera"), query = "", columns = readColumns(columns), showDetailsArrow = false, onOpen = remember(controller, manager, pageState) { { openPro(controller, manager, pageState, openKey) } })
                // The query only filters the section while search is visible on this page;
                // otherwise an empty string is passed. Filter changes replace the whole list in
                // the filters state.
                section != null -> SectionScreen(section = section, techniques = catalog.bySection.getValue(section.id), query = readQuery(searchState).takeIf { page.searchVisible }.orEmpty(), columns = readColumns(columns), selection = readList(filters), onSelect = remember(filters) { { value -> writeSections(filters, value) } }, onOpen = remember(catalog, pageState, controller, manager) { tokenGalleryAppOpenSectionCardAction(catalog, pageState, controller, manager, openKey) })
                // A whitespace-only query does not match this branch, so the home screen stays
                // visible until real text is typed.
                page.searchVisible && readQuery(searchState).isNotBlank() -> TechniqueGrid(techniques = catalog.searchableCards, query = readQuery(searchState), columns = readColumns(columns), onOpen = remember(catalog, pageState, controller, manager) { tokenGalleryAppOpenSearchResultAction(catalog, pageState, controller, manager, openKey) })
                else -> HomeScreen(sections = catalog.sections, columns = readColumns(columns), sectionAvailable = remember(catalog) { tokenGalleryAppHasSection(catalog) }, onSection = remember(catalog, searchState, controller, manager, pageState) { { section ->
                    if (catalog.hasSection(section.id)) {
                        // Leaving home for a section empties the query and opens the section with
                        // search off; a section the catalog lacks leads to Pro instead.
                        clearSearchInput(searchState, controller, manager)
                        open(pageState, openKey, readPage(pageState).copy(sectionId = section.id, search = false), true)
                    } else openPro(controller, manager, pageState, openKey)
                } })
            }
        }
        // Shown under the same condition as `searching` below, so the field and the nav state
        // agree.
        if (page.searchVisible && !cameraSection && !showPro) SearchField(query = readQuery(searchState), onChange = remember(searchState) { { value -> writeSearch(searchState, value) } }, inSection = section != null, autoFocus = !searchLocked, onSubmit = remember(controller, manager) { { dismissKeyboard(controller, manager) } })
        // Shown under the same condition as the SearchField above. The Catalog tab first leaves
        // Pro, then leaves collections, and otherwise resets to a fresh home page with search and
        // filters cleared.
        BottomNav(collectionsOpen = page.collections, searching = page.searchVisible && !cameraSection && !showPro, onCatalog = remember(pageState, searchState, controller, manager, holder, filters) { {
            when {
                // Only the pro flag is dropped, so the page that was under Pro is shown again.
                readPage(pageState).pro -> open(pageState, openKey, readPage(pageState).copy(pro = false))
                // asCatalog turns the collections page into its catalog counterpart; the query and
                // filters are kept.
                readPage(pageState).collections -> open(pageState, openKey, readPage(pageState).asCatalog())
                else -> {
                    // Already in the catalog: clean-up runs before the reset, because
                    // clearSectionFilters reads the current section.
                    clearSearchInput(searchState, controller, manager)
                    clearSectionFilters(pageState, holder, filters)
                    open(pageState, openKey, CatalogPage())
                }
            }
        } }, onSearch = remember(catalog, pageState, searchState, controller, manager, holder, filters) { {
            // The search button has three cases: leave the locked camera section for a fresh
            // search page, close search when it is visible, or open search on the catalog side of
            // the current page.
            when {
                // Example: a non-Pro user on the camera section taps search and lands on a new
                // search page with an empty query and no filters, not on a search inside the
                // locked section.
                !catalog.isPro && readPage(pageState).sectionId == "camera" -> {
                    clearSearchInput(searchState, controller, manager)
                    clearSectionFilters(pageState, holder, filters)
                    open(pageState, openKey, CatalogPage(search = true))
                }
                // Closing search empties the query and keeps the rest of the page.
                readPage(pageState).searchVisible -> {
                    clearSearchInput(searchState, controller, manager)
                    open(pageState, openKey, readPage(pageState).copy(search = false))
                }
                else -> open(pageState, openKey, readPage(pageState).asCatalog().copy(catalogCardId = null, search = true))
            }
        } }, onCollections = remember(controller, manager, pageState) { {
            // Collections always opens at the list of folders: folder, folder card, photo and Pro
            // flags are cleared, and the move is animated.
            dismissKeyboard(controller, manager)
            open(pageState, openKey, readPage(pageState).copy(collections = true, folderId = null, folderCardId = null, photo = false, pro = false), true)
        } })
    }
}

// A single tab of the bottom navigation; the selected tab gets the accent text and highlighted background.
@Composable
private fun NavItem(modifier: Modifier, title: String, selected: Boolean, onClick: () -> Unit) {
    // Text tint of the tab; the background below switches between the selected and surface colours
    // in the same way.
    val tone = if (selected) accent else muted
    val shape = RoundedCornerShape(15.dp)
    // Inside this function the parameter named selected shadows the top-level colour of the same
    // name, so the colour is written with its package-qualified name.
    Box(
        modifier
            .height(46.dp)
            .softShadow(shape)
            .clip(shape)
            .background(if (selected) ru.sytanex.styleguide.selected else surface)
            .clickable(role = Role.Tab, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(title, color = tone, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
