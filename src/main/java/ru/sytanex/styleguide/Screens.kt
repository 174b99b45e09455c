/*
 * Renders the catalog's Compose screens: a home grid of sections, a section screen with drill-down
 * filter chips over a searchable technique grid, and a detail screen for one technique. Artwork
 * goes through readArt, which decodes a downsampled bitmap and keeps it in a byte-limited LRU
 * cache keyed by file and size, and rememberArtBitmap runs that work off the main thread.
 * RenderTile is the shared card used by both grids. The selected filter path flows up as a list of
 * ids through onSelect and comes back as selection, from which the visible filter rows and
 * techniques are derived. Glyph draws every small icon as vector strokes on a 24-unit grid.
 */
package ru.sytanex.styleguide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Process-wide bitmap cache whose limit of 40 MiB is counted in bytes, because sizeOf reports each
 * bitmap's byteCount rather than an entry count of one.
 */
private val artCache = object : LruCache<String, Bitmap>((40 * 1_048_576)) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
}

/**
 * Returns the cached bitmap when present; otherwise it reads the file's bytes, decodes only the
 * bounds, picks a sample size and decodes for real. The key includes large, so one file can hold
 * two cached entries at different resolutions. Any exception becomes null, and a null result is
 * never cached, so a later call retries.
 */
internal fun readArt(blocks: CatalogBlocks, file: String, large: Boolean): Bitmap? {
    val key = "$file:$large"
    artCache.get(key)?.let { return it }
    return runCatching {
        val payload = blocks.read(file)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(payload, 0, payload.size, bounds)
        // Worked example for a 4000×3000 image: with target 520 the loop doubles while 4000/(2s) ≥
        // 520, giving sample 4 and a 1000×750 bitmap; with target 1500 it stops at sample 2,
        // giving 2000×1500. If the bounds decode fails, outWidth stays negative and sample stays
        // 1.
        val target = if (large) 1_500 else 520
        // Largest power-of-two downsampling that keeps the longer side at or above the target
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) sample *= 2
        BitmapFactory.decodeByteArray(payload, 0, payload.size, BitmapFactory.Options().apply {
            inJustDecodeBounds = false
            inSampleSize = sample
        })
    }.getOrNull()?.also { artCache.put(key, it) }
}

/**
 * The state restarts whenever blocks, file or large change, and it is cleared to null first so a
 * tile never shows the previous file's image while the new one loads. A null file yields null.
 */
@Composable
internal fun rememberArtBitmap(file: String?, large: Boolean): Bitmap? {
    val blocks = LocalCatalogBlocks.current
    return produceState<Bitmap?>(null, blocks, file, large) {
        value = null
        if (file != null) value = withContext(Dispatchers.IO) { readArt(blocks, file, large) }
    }.value
}

/**
 * Shows a plain surface-coloured box while the bitmap is loading or if decoding failed; once
 * loaded, the image is cropped to fill the modifier's bounds.
 */
@Composable
private fun RenderImage(art: Art, modifier: Modifier, large: Boolean) {
    val bitmap = rememberArtBitmap(art.file, large)
    bitmap?.let { Image(it.asImageBitmap(), null, modifier, contentScale = ContentScale.Crop) }
        ?: Box(modifier.background(surface))
}

@Composable
internal fun HomeScreen(
    sections: List<Section>,
    columns: Int,
    sectionAvailable: (String) -> Boolean,
    onSection: (Section) -> Unit
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // With one column the height follows the width: for maxWidth 360dp it is (360−26)/1.65 ≈
        // 202dp. With several columns it takes a quarter of the remaining height: for maxHeight
        // 800dp it is (800−82)/4 = 179.5dp, clamped to 177dp.
        val itemHeight = if (columns == 1) {
            ((maxWidth - 26.dp) / 1.65f).coerceIn(115.dp, 260.dp)
        } else {
            ((maxHeight - 82.dp) / 4).coerceIn(76.dp, 177.dp)
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            contentPadding = PaddingValues(13.dp, 5.dp, 13.dp, 12.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // The last section spans the whole row and is drawn as a wide tile. Section ids must
            // be distinct because lazy grid keys must be unique.
            items(sections, key = { it.id }, span = { GridItemSpan(if (it == sections.last()) maxLineSpan else 1) }) { section ->
                RenderTile(
                    title = section.title,
                    art = section.cover,
                    modifier = Modifier.height(itemHeight),
                    wide = section == sections.last(),
                    large = columns == 1,
                    locked = !sectionAvailable(section.id),
                    onClick = { onSection(section) }
                )
            }
        }
    }
}

/**
 * selection is a path of filter ids, one per nesting level, starting at section.filters. Rows and
 * the technique list are both derived from it, and changes are reported only through onSelect.
 */
@Composable
internal fun SectionScreen(
    section: Section,
    techniques: List<Technique>,
    query: String,
    columns: Int,
    selection: List<String>,
    onSelect: (ArrayList<String>) -> Unit,
    onOpen: (Technique) -> Unit
) {
    // Builds one chip row per level. Example: with root [A(children A1, A2), B] and selection [A,
    // A1], where A1 has no children, the result is [root, [A1, A2]]. An id that matches nothing
    // makes the next level empty, so deeper ids are ignored.
    val groups = remember(section, selection) {
        val result = mutableListOf<List<Filter>>()
        var current = section.filters
        selection.forEach { selectedId ->
            if (current.isEmpty()) return@forEach
            result.add(current)
            current = current.firstOrNull { it.id == selectedId }?.children ?: emptyList()
        }
        if (current.isNotEmpty()) result.add(current)
        result
    }
    // Only the deepest selected id filters techniques; a technique is shown when its categories
    // contain that id.
    val selected = selection.lastOrNull()
    val shown = remember(selected, techniques) {
        if (selected == null) techniques else techniques.filter { selected in it.categories }
    }
    Column(Modifier.fillMaxSize()) {
        groups.forEachIndexed { index, filters ->
            key(filters.first().id) {
                // Choosing at level index keeps only the ids above that level and replaces the
                // rest. For example, with [A, A1] selected, tapping B in row 0 yields [B], and
                // tapping "all" there yields [].
                FilterRow(filters, selection.getOrNull(index)) { value ->
                    onSelect(ArrayList(selection.take(index) + listOfNotNull(value)))
                }
            }
        }
        // Keying the grid by the deepest selection resets its scroll position whenever the filter
        // changes.
        key(selected) {
            // Colour swatches replace photos only in the section whose id is "color".
            TechniqueGrid(shown, query, columns, showSwatches = section.id == "color", onOpen = onOpen)
        }
    }
}

@Composable
private fun FilterRow(filters: List<Filter>, selectedId: String?, onSelect: (String?) -> Unit) {
    val state = rememberLazyListState()
    val chipColors = FilterChipDefaults.filterChipColors(
        containerColor = surface,
        labelColor = muted,
        selectedContainerColor = ru.sytanex.styleguide.selected,
        selectedLabelColor = ink
    )
    val chipElevation = FilterChipDefaults.filterChipElevation(elevation = 2.dp)
    // Moves the selected filter to the front of the row, right after the fixed "all" chip, and
    // keeps the others in their original order.
    val shown = remember(filters, selectedId) {
        val selectedFilter = filters.firstOrNull { it.id == selectedId }
        if (selectedFilter == null) filters else listOf(selectedFilter) + filters.filterNot { it.id == selectedId }
    }
    // Scrolls back to the start on every selection change so the chip that was just moved to the
    // front is visible.
    LaunchedEffect(selectedId) { state.scrollToItem(0) }
    LazyRow(
        state = state,
        contentPadding = PaddingValues(14.dp, 0.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp)
    ) {
        // A filter whose id is "all" would collide with this fixed key.
        item(key = "all") {
            FilterChip(
                selected = selectedId == null,
                onClick = { onSelect(null) },
                label = { filterAllLabel() },
                colors = chipColors,
                elevation = chipElevation,
                border = null
            )
        }
        items(shown.size, key = { shown[it].id }) { index ->
            val filter = shown[index]
            val isSelected = selectedId == filter.id
            FilterChip(
                selected = isSelected,
                onClick = { onSelect(if (filter.id == selectedId) null else filter.id) },
                label = { Text(filter.name, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.widthIn(max = 190.dp)) },
                colors = chipColors,
                elevation = chipElevation,
                border = null
            )
        }
    }
}

@Composable
internal fun TechniqueGrid(
    techniques: List<Technique>,
    query: String,
    columns: Int,
    showSwatches: Boolean = false,
    showDetailsArrow: Boolean = true,
    onOpen: (Technique) -> Unit
) {
    // A non-blank query is normalised and split on whitespace, and a technique is kept only if
    // every term is a substring of its search text. For example, "red  bold" becomes the two terms
    // red and bold, and both must appear.
    val filtered = remember(query, techniques) {
        if (query.isBlank()) techniques
        else searchNormalized(query).split(Regex("\\s+")).filter(String::isNotBlank).let { terms ->
            techniques.filter { technique -> terms.all(technique.search::contains) }
        }
    }
    // The message reads "Nothing found" and appears both for an empty input list and when the
    // query matches nothing.
    if (filtered.isEmpty()) {
        Text("Ничего не найдено", Modifier.padding(16.dp), color = muted)
    } else {
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            contentPadding = PaddingValues(13.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(filtered, key = { it.id }) { technique ->
                RenderTile(
                    title = technique.title,
                    art = technique.photo,
                    modifier = Modifier.aspectRatio(1f),
                    large = columns == 1,
                    swatch = if (showSwatches) technique.swatch else null,
                    showArrow = showDetailsArrow,
                    onClick = { onOpen(technique) }
                )
            }
        }
    }
}

@Composable
internal fun RenderTile(
    title: String,
    art: Art,
    modifier: Modifier,
    wide: Boolean = false,
    large: Boolean = false,
    swatch: Color? = null,
    showArrow: Boolean = true,
    locked: Boolean = false,
    onClick: () -> Unit
) {
    // A swatch takes priority over the photo; tiles without a swatch and without a file show only
    // the surface colour and title.
    val hasImage = swatch == null && art.file != null
    val shape = RoundedCornerShape(17.dp)
    // Picks contrasting text on swatches: mid-grey, with a luminance of about 0.21, is above 0.179
    // and gets black text, while darker colours get white.
    val textColor = if (swatch == null) ink else if (swatch.luminance() > 0.179f) Color.Black else Color.White
    Box(
        modifier = modifier
            .fillMaxWidth()
            .softShadow(shape)
            .clip(shape)
            .background(swatch ?: surface)
            .clickable(onClick = onClick, role = Role.Button),
        contentAlignment = Alignment.TopStart
    ) {
        if (hasImage) {
            RenderImage(art, Modifier.fillMaxSize(), large)
            // Gradient scrim behind the title: wide tiles fade from the top, where their title
            // sits, and others fade from the bottom. copy's first argument is alpha, so the
            // background colour is drawn at 90% or 93% opacity.
            Box(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(if (wide) .64f else .66f)
                    .align(if (wide) Alignment.TopCenter else Alignment.BottomCenter)
                    .background(Brush.verticalGradient(if (wide) listOf(background.copy(.9f), Color.Transparent) else listOf(Color.Transparent, background.copy(.93f))))
            )
        }
        Row(
            modifier = Modifier
                .align(if (wide) Alignment.TopCenter else Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = if (wide) 10.dp else 9.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(title, color = textColor, fontSize = if (wide) 18.sp else 15.sp, fontWeight = FontWeight.Bold, lineHeight = 17.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            // The lock glyph takes the place of the arrow; the arrow also appears only on tiles
            // that show a photo.
            if (locked) Glyph(Mark.LOCK, Modifier.size(18.dp), accent)
            if (hasImage && showArrow && !locked) Glyph(Mark.ARROW, Modifier.size(16.dp), textColor)
        }
    }
}

@Composable
internal fun DetailScreen(
    card: Technique,
    swatch: Color?,
    onOpenPhoto: () -> Unit,
    onAdd: () -> Unit,
    onRemove: (() -> Unit)? = null
) {
    val clipboard = LocalClipboardManager.current
    val blocks = LocalCatalogBlocks.current
    // Details load off the main thread and stay null until ready, so the body and examples appear
    // after the header and buttons. The load reruns when blocks or the card id change.
    val details by produceState<TechniqueDetails?>(null, blocks, card.id) {
        value = withContext(Dispatchers.IO) { loadDetails(blocks, card) }
    }
    // The "copied" label is reset for each card because the remembered state is keyed by card.id.
    var copied by remember(card.id) { mutableStateOf(false) }
    val media: Modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1.58f)
        .softShadow(RoundedCornerShape(18.dp))
        .clip(RoundedCornerShape(18.dp))
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 15.dp, top = 0.dp, end = 15.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(11.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(card.title, color = ink, fontSize = 22.sp, lineHeight = 27.sp, fontWeight = FontWeight.SemiBold)
            if (card.name != card.title) Text(card.name, color = muted, fontSize = 13.sp, fontFamily = FontFamily.Monospace)
        }
        if (swatch != null) Box(media.background(swatch)) else {
            // The full-screen photo action is attached only when the card has an image file.
            val photoModifier = if (card.photo.file == null) media else media.clickable(onClick = onOpenPhoto, role = Role.Button, onClickLabel = "Открыть фото на весь экран")
            RenderImage(card.photo, photoModifier, true)
        }
        OutlinedButton(
            onClick = { clipboard.setText(AnnotatedString(card.name)); copied = true },
            modifier = Modifier.fillMaxWidth().height(48.dp).softShadow(actionShape),
            shape = actionShape,
            colors = ButtonDefaults.outlinedButtonColors(containerColor = surface, contentColor = accent)
        ) { Text(if (copied) "Скопировано в буфер" else "Скопировать токен", fontWeight = FontWeight.SemiBold) }
        AccentButton(onAdd, Modifier.fillMaxWidth().height(48.dp)) { accentButtonLabel() }
        details?.let { info ->
            if (info.body.isNotBlank()) Text(info.body, color = ink, style = MaterialTheme.typography.bodyLarge)
            info.inlineExample?.let { Example(it) }
            info.textExamples.forEach { Example(it) }
        }
        // The remove button is shown only when a removal callback is supplied.
        onRemove?.let {
            TextButton(
                onClick = it,
                modifier = Modifier.fillMaxWidth()
            ) { textButtonLabel() }
        }
    }
}

@Composable
private fun Example(text: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(elevated)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text("Пример", color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Text(text, color = ink, fontSize = 14.sp, lineHeight = 21.sp, fontFamily = FontFamily.Monospace)
    }
}

@Composable
internal fun Glyph(mark: Mark, modifier: Modifier, tint: Color) = Canvas(modifier) {
    // All coordinates below are in a 24×24 grid scaled by u. For example, an 18dp glyph gives u =
    // 0.75dp, and stroke widths scale with it.
    val u = size.minDimension / 24f
    fun line(x1: Float, y1: Float, x2: Float, y2: Float) = drawLine(tint, Offset(x1 * u, y1 * u), Offset(x2 * u, y2 * u), 1.9f * u, StrokeCap.Round)
    when (mark) {
        // BACK and ARROW share the horizontal shaft from x 5 to 19; ARROW puts the head at 19,
        // pointing right, and BACK puts it at 5, pointing left.
        Mark.BACK, Mark.ARROW -> {
            line(5f, 12f, 19f, 12f)
            val head = if (mark == Mark.ARROW) 19f else 5f
            val stem = if (mark == Mark.ARROW) 13f else 11f
            line(stem, 6f, head, 12f)
            line(head, 12f, stem, 18f)
        }
        // Four 7-unit outlined squares at (4,4), (13,4), (4,13) and (13,13).
        Mark.GRID -> listOf(4f, 13f).forEach { y -> listOf(4f, 13f).forEach { x -> drawRoundRect(tint, Offset(x * u, y * u), Size(7f * u, 7f * u), CornerRadius(u), style = Stroke(1.5f * u)) } }
        Mark.LIST -> { line(4f, 6f, 20f, 6f); line(4f, 12f, 20f, 12f); line(4f, 18f, 20f, 18f) }
        // A ring centred at (10,10) with a diagonal handle toward the lower-right corner.
        Mark.SEARCH -> {
            drawCircle(tint, 6.1f * u, Offset(10f * u, 10f * u), style = Stroke(1.9f * u))
            line(14.7f, 14.7f, 20f, 20f)
        }
        // Closed outline of a folder, with a tab step between x 9 and 11 along the top edge.
        Mark.FOLDER -> { line(3f, 19f, 3f, 6f); line(3f, 6f, 9f, 6f); line(9f, 6f, 11f, 8f); line(11f, 8f, 21f, 8f); line(21f, 8f, 21f, 19f); line(21f, 19f, 3f, 19f) }
        Mark.PLUS -> { line(6f, 12f, 18f, 12f); line(12f, 6f, 12f, 18f) }
        Mark.CHECK -> { line(5f, 12f, 10f, 17f); line(10f, 17f, 19f, 8f) }
        Mark.LOCK -> {
            drawRoundRect(tint, Offset(5f * u, 10f * u), Size(14f * u, 10f * u), CornerRadius(2f * u), style = Stroke(1.8f * u))
            // The shackle is the upper half of an ellipse spanning x 8–16 and y 4–14, drawn as a
            // 180° sweep starting at 180°, so it rises above the body.
            drawArc(tint, 180f, 180f, false, Offset(8f * u, 4f * u), Size(8f * u, 10f * u), style = Stroke(1.8f * u))
        }
        // Three filled dots stacked vertically along the centre line.
        Mark.MORE -> listOf(6f, 12f, 18f).forEach { y -> drawCircle(tint, 1.55f * u, Offset(12f * u, y * u)) }
    }
}

/**
 * Label for the add-to-collection button on the detail screen.
 */
@Composable
private fun accentButtonLabel() = Text("Добавить в коллекцию", fontWeight = FontWeight.SemiBold)

/**
 * Muted label for the remove-from-collection button, shown only when onRemove is given.
 */
@Composable
private fun textButtonLabel() = Text("Убрать из коллекции", color = muted, fontWeight = FontWeight.SemiBold)

/**
 * Label for the first chip in every filter row, which clears that row's selection.
 */
@Composable
private fun filterAllLabel() = Text("Все")
