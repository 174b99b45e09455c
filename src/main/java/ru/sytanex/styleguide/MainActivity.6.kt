package ru.sytanex.styleguide

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun BottomNav(
    collectionsOpen: Boolean,
    searching: Boolean,
    onCatalog: () -> Unit,
    onSearch: () -> Unit,
    onCollections: () -> Unit,
) {
    // One shape serves both the shadow and the clip. softShadow comes before clip, so the clip
    // does not cut it.
    val nav = RoundedCornerShape(15.dp)
    Row(
        Modifier.fillMaxWidth().background(surface).padding(horizontal = 13.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Sections count as selected only when neither collections nor search is active.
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
                    // The same button opens and closes search, so its description follows the
                    // current mode.
                    contentDescription = if (searching) "Закрыть поиск" else "Поиск"
                }
                .clickable(role = Role.Button, onClick = onSearch),
            contentAlignment = Alignment.Center,
        ) {
            Glyph(Mark.SEARCH, Modifier.size(23.dp), if (searching) accent else muted)
        }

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
    // Kept in remember so the LaunchedEffect key and the modifier refer to the same requester
    // across recompositions.
    val focus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on autoFocus, so focus and keyboard are requested again each time it turns true. Focus
    // comes first so the keyboard opens for this field; the controller can be null, and then only
    // focus is taken.
    LaunchedEffect(focus, autoFocus) {
        if (autoFocus) {
            focus.requestFocus()
            keyboard?.show()
        }
    }
    val shape = RoundedCornerShape(13.dp)
    // The keyboard's Search action calls onSubmit.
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
                    // The hint is drawn under the input in the same box, and only while the query
                    // is empty.
                    if (query.isEmpty()) {
                        Text(
                            if (inSection) "Поиск по разделу…" else "Поиск по библиотеке…",
                            color = muted,
                            fontSize = 16.sp,
                        )
                    }
                    input()
                }
                // The clear action appears only when there is text. It sends an empty string
                // through onChange, which brings the hint back and hides this action.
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
