/*
 * Builds the Compose screens for card collections kept in a CollectionsStore. These are a list of
 * collections with an empty state and a rename dialog, a gallery of one collection's cards with a
 * copy-to-clipboard button, and a bottom sheet that either creates a collection or picks one for a
 * given card. The list, the dialog and the sheet read folders and name checks from the store and
 * send edits back through its create and rename calls. The sheet shares a closing flag with
 * createCollection and closeSheet. Closing sets the flag, hides the keyboard and the sheet, then
 * runs onDismiss and the result callback. While the flag is set, input is disabled and repeated
 * creates or dismissals are ignored.
 */
package ru.sytanex.styleguide

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lists the store's collections below a fixed "new collection" row that calls onCreate, with an
 * empty-state panel when there are none. The id of the collection being renamed is held here, and
 * each row can set it through the shared state.
 */
@Composable
internal fun CollectionsScreen(
    store: CollectionsStore,
    onCreate: () -> Unit,
    onOpen: (CardCollection) -> Unit,
) {
    val folders = store.folders
    // Holding the id rather than the collection lets the dialog look up the current folder on each
    // recomposition, and rememberSaveable keeps it across configuration changes.
    val renamingState = rememberSaveable { mutableStateOf<String?>(null) }
    var renamingId by renamingState
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 11.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        // A fixed key keeps this row's identity stable while folders are added or removed below
        // it.
        item(key = "create") {
            CollectionRow("Новая коллекция", null, Mark.PLUS, onClick = onCreate)
        }
        // With zero folders the list holds just the create row and this panel.
        if (folders.isEmpty()) item(key = "empty") {
            // fillParentMaxSize(.76f) sizes the panel to 76% of the list's viewport, so the
            // message sits centred below the create row.
            Column(
                modifier = Modifier.fillParentMaxSize(.76f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(74.dp)
                        .softShadow(RoundedCornerShape(cornerRadius)),
                    contentAlignment = Alignment.Center,
                ) { Glyph(Mark.FOLDER, Modifier.size(44.dp), accent) }
                Spacer(Modifier.height(17.dp))
                Text("Пока нет коллекций", color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(7.dp))
                Text(
                    "Создайте коллекцию, чтобы сохранить понравившиеся макеты.",
                    modifier = Modifier.padding(horizontal = 44.dp),
                    color = muted,
                    textAlign = TextAlign.Center,
                    fontSize = 15.sp,
                    lineHeight = 20.sp,
                )
            }
        }
        // Keyed by folder id, so reordering moves existing rows instead of rebuilding them;
        // FolderRow gets the shared renaming state so it can start a rename.
        itemsIndexed(folders, key = { _, folder -> folder.id }) { index, _ ->
            FolderRow(index, folders, onOpen, folders, renamingState, store)
        }
    }
    // No dialog appears while renamingId is null or matches no current folder.
    folders.firstOrNull { it.id == renamingId }?.let {
        // Closing the dialog, by cancelling or by a successful save, clears the id, and that
        // removes the dialog.
        RenameCollectionDialog(it, store) { renamingId = null }
    }
}

/**
 * Overflow menu for one collection. The expanded flag is local, and every item closes the menu
 * before running its callback. Move items report a step of -1 for up or 1 for down. They are
 * disabled when canMoveUp or canMoveDown is false, so the caller decides the list bounds; for
 * example, the first row passes canMoveUp = false.
 */
@Composable
internal fun CollectionMenu(title: String, canMoveUp: Boolean, canMoveDown: Boolean, onRename: () -> Unit, onMove: (Int) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The description includes the title so screen readers can tell apart the menus of
        // different rows.
        IconButton(
            onClick = { expanded = true },
            modifier = Modifier.semantics { contentDescription = "Управление коллекцией «$title»" },
        ) {
            Text("⋮", color = ink, fontSize = 21.sp, lineHeight = 21.sp, fontWeight = FontWeight.Bold)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            DropdownMenuItem(text = { Text("Переименовать") }, onClick = { expanded = false; onRename() })
            DropdownMenuItem(text = { Text("Вверх") }, enabled = canMoveUp, onClick = { expanded = false; onMove(-1) })
            DropdownMenuItem(text = { Text("Вниз") }, enabled = canMoveDown, onClick = { expanded = false; onMove(1) })
        }
    }
}

/**
 * Edit dialog for one collection's title. The field starts with the current title, and its state
 * is saved per collection id, so another collection starts fresh. Save is enabled while
 * store.nameAvailable accepts the text for this id. The error text shows only for non-blank names,
 * so a blank name can disable save without showing an error.
 */
@Composable
private fun RenameCollectionDialog(collection: CardCollection, store: CollectionsStore, onDismiss: () -> Unit) {
    val textState = rememberSaveable(collection.id) { mutableStateOf(collection.title) }
    var text by textState
    val available = store.nameAvailable(text, collection.id)
    val invalid = text.isNotBlank() && !available
    // Both the button and the keyboard Done action call this. Done is not tied to `available`, so
    // the result of store.rename alone decides whether the dialog closes.
    fun save() = renameCollectionDialogSave(store, collection, onDismiss, textState)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(::save, enabled = available) {
                Text("Сохранить")
            }
        },
        dismissButton = { TextButton(onDismiss) { Text("Отмена", color = muted) } },
        title = { Text("Переименовать коллекцию") },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Название") },
                supportingText = if (invalid) {
                    { Text("Коллекция с таким названием уже есть") }
                } else null,
                isError = invalid,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { save() }),
                singleLine = true,
            )
        },
    )
}

/**
 * Shows a collection's cards in a grid, or a hint when it is empty, above a full-width button that
 * copies every card name to the clipboard.
 */
@Composable
internal fun CollectionGallery(cards: List<Technique>, columns: Int, onOpen: (Technique) -> Unit) {
    val clipboard = LocalClipboardManager.current
    // Keyed on cards, so the "copied" label returns to its default text whenever a different list
    // arrives.
    var copied by remember(cards) { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the grid all the height the button leaves, which keeps the button
        // pinned to the bottom.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            if (cards.isEmpty()) {
                Text(
                    "Эта коллекция пока пуста. Откройте карточку в галерее, чтобы добавить её.",
                    modifier = Modifier.padding(16.dp),
                    color = muted,
                )
            } else {
                TechniqueGrid(cards, "", columns, showSwatches = true, onOpen = onOpen)
            }
        }
        // The button is disabled for an empty list, so nothing is copied when there are no cards.
        AccentButton(
            {
                // Names are joined with ", ", so cards named a and b copy as "a, b".
                clipboard.setText(AnnotatedString(cards.joinToString(", ") { it.name }))
                copied = true
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp).height(48.dp),
            enabled = cards.isNotEmpty(),
        ) {
            Text(
                if (copied) "Токены скопированы" else "Скопировать все токены",
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Bottom sheet that creates a collection when card is null, or adds the card to a collection.
 * creating chooses between the name form and the picker list. It starts true when there is no card
 * or no folder yet. It and the title are both saved per card id, so a different card resets them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionSheet(
    card: Technique?,
    store: CollectionsStore,
    onDismiss: () -> Unit,
    onCreated: (CardCollection) -> Unit,
    onSaved: (CardCollection, Boolean) -> Unit,
) {
    var creating by rememberSaveable(card?.id) { mutableStateOf(card == null || store.folders.isEmpty()) }
    val titleState = rememberSaveable(card?.id) { mutableStateOf("") }
    var title by titleState
    // Plain remember, not saved, and set only by closeSheet. While it is true, the sheet's own
    // dismiss request is ignored, because closeSheet calls onDismiss itself, and the form inputs
    // are disabled.
    val closing = remember { mutableStateOf(false) }
    val dismissing by closing
    // skipPartiallyExpanded makes the sheet open fully, and hide goes straight to hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    ModalBottomSheet(
        onDismissRequest = { if (!dismissing) onDismiss() },
        sheetState = sheetState,
        containerColor = surface,
        contentColor = ink,
    ) {
        // Hides the sheet first; the callbacks run even if hiding is interrupted.
        fun create() = createCollection(store, card, closing, titleState, onCreated, onSaved, keyboardController, scope, sheetState, onDismiss)
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 14.dp),
        ) {
            Text(
                if (creating) "Новая коллекция" else "Добавить в коллекцию",
                color = ink,
                fontSize = 21.sp,
                fontWeight = FontWeight.SemiBold,
            )
            card?.let {
                Text(it.title, modifier = Modifier.padding(top = 4.dp), color = muted, fontSize = 14.sp)
            }
            // On switch, new content fades in over 180 ms while sliding up from a tenth of its
            // height. Old content fades out in 120 ms.
            AnimatedContent(
                targetState = creating,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                transitionSpec = {
                    (fadeIn(tween(180)) + slideInVertically(tween(220)) { it / 10 }) togetherWith
                        fadeOut(tween(120))
                },
                label = "collection-picker",
            ) { showForm ->
                if (showForm) {
                    // The requester lives inside the form branch, so each time the form appears
                    // the effect keyed on it runs again, focusing the field and showing the
                    // keyboard.
                    val focus = remember { FocusRequester() }
                    val available = store.nameAvailable(title)
                    // The error shows only for a non-blank title that the store reports as taken;
                    // any unavailable title disables the create button.
                    val invalid = title.isNotBlank() && !available
                    LaunchedEffect(focus) {
                        focus.requestFocus()
                        keyboardController?.show()
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedTextField(
                            value = title,
                            onValueChange = { title = it },
                            modifier = Modifier.fillMaxWidth().focusRequester(focus),
                            enabled = !dismissing,
                            label = { Text("Название") },
                            supportingText = if (invalid) {
                                { Text("Коллекция с таким названием уже есть") }
                            } else null,
                            isError = invalid,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = { create() }),
                            singleLine = true,
                        )
                        // The same create runs from Done, and createCollection returns early once
                        // closing is set, so a double trigger creates at most one collection.
                        AccentButton(::create, modifier = Modifier.fillMaxWidth().height(48.dp), enabled = available && !dismissing) {
                            Text(
                                if (card == null) "Создать" else "Создать и добавить",
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        // Returning to the picker is offered only when there is a card and there
                        // are folders to pick from. The keyboard is hidden because the list has no
                        // text input.
                        if (card != null && store.folders.isNotEmpty()) TextButton({
                            keyboardController?.hide()
                            creating = false
                        }, enabled = !dismissing) { Text("Отмена", color = muted) }
                    }
                    return@AnimatedContent
                }
                // With no card nothing is shown. creating starts true for a null card, and only
                // the cancel button, which needs a card, sets it to false.
                if (card == null) return@AnimatedContent
                // The 420dp cap lets long folder lists scroll inside the sheet.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    contentPadding = PaddingValues(vertical = 4.dp),
                ) {
                    item("new") {
                        // Ignored while closing, so the form cannot reopen during the hide
                        // animation.
                        CollectionRow("Новая коллекция", null, Mark.PLUS, onClick = { if (!dismissing) creating = true })
                    }
                    val folders = store.folders
                    // Keys and items come from the same folders snapshot, so an index and its key
                    // always refer to the same folder.
                    items(folders.size, key = { folders[it].id }) { index ->
                        CollectionItem(index, folders, card, store, keyboardController, scope, sheetState, onDismiss, onSaved, closing)
                    }
                }
            }
        }
    }
}

/**
 * Rounded tappable row used for the create entries and for collections. It shows an icon tile, a
 * title of up to two lines, an optional caption, and then trailing content.
 */
@Composable
internal fun CollectionRow(
    title: String,
    caption: String?,
    mark: Mark,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(15.dp)
    // clickable comes after clip, so the press ripple stays inside the rounded shape. padding
    // comes last, so the tap area includes the padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 62.dp)
            .softShadow(shape)
            .clip(shape)
            .background(elevated)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 11.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)).background(selected),
            contentAlignment = Alignment.Center,
        ) { Glyph(mark, Modifier.size(22.dp), accent) }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            caption?.let { Text(it, color = muted, fontSize = 13.sp) }
        }
        when {
            // A trailing slot wins. Otherwise an arrow shows for every mark except CHECK, so a
            // CHECK row with no trailing content ends with nothing.
            trailing != null -> trailing()
            mark != Mark.CHECK -> Glyph(Mark.ARROW, Modifier.size(17.dp), muted)
        }
    }
}

// Russian plural form of the card count.
internal fun cardCount(count: Int) = "$count ${run {
    val mod10 = count % 10
    val mod100 = count % 100
    when {
        mod10 == 1 && mod100 != 11 -> "карточка"
        mod10 in 2..4 && mod100 !in 12..14 -> "карточки"
        else -> "карточек"
    }
}}"

// Hides the sheet first; the callbacks run even if hiding is interrupted.
@OptIn(ExperimentalMaterial3Api::class)
internal fun closeSheet(
    keyboard: SoftwareKeyboardController?,
    scope: CoroutineScope,
    closing: MutableState<Boolean>,
    sheet: SheetState,
    onDismiss: () -> Unit,
    after: () -> Unit,
) {
    // Set first, so a second tap, or the sheet's own dismiss request during the hide animation, is
    // ignored.
    closing.value = true
    // Hiding the keyboard before the sheet animation keeps it from lingering over the closing
    // sheet.
    keyboard?.hide()
    // The order is fixed: onDismiss runs before after, so the sheet's owner has already been told
    // it closed when the result callback runs.
    scope.launch { try { sheet.hide() } finally { onDismiss(); after() } }
}

/**
 * Handles the create button and the Done key of the sheet's name form.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun createCollection(
    store: CollectionsStore,
    card: Technique?,
    closing: MutableState<Boolean>,
    name: MutableState<String>,
    onCreated: (CardCollection) -> Unit,
    onSaved: (CardCollection, Boolean) -> Unit,
    keyboard: SoftwareKeyboardController?,
    scope: CoroutineScope,
    sheet: SheetState,
    onDismiss: () -> Unit,
) {
    // Repeated taps or Done presses after the first successful create stop here.
    if (closing.value) return
    // When store.create returns null, the sheet stays open and closing stays unset, so the user
    // can change the name and try again.
    val created = store.create(name.value, card?.id) ?: return
    // With no card, the new collection goes to onCreated. With a card, onSaved gets it along with
    // true. Both run only after the sheet hides and onDismiss has run.
    closeSheet(keyboard, scope, closing, sheet, onDismiss) { if (card == null) onCreated(created) else onSaved(created, true) }
}

/**
 * Saves the dialog's current text under folder.id. The dialog closes only when store.rename
 * returns true; otherwise it stays open with the text kept.
 */
internal fun renameCollectionDialogSave(store: CollectionsStore, folder: CardCollection, onDismiss: () -> Unit, name: MutableState<String>) {
    if (store.rename(folder.id, name.value)) onDismiss()
}
