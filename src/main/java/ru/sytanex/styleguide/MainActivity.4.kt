package ru.sytanex.styleguide

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun Header(
    backLabel: String?,
    columns: Int,
    onColumns: () -> Unit,
    showColumns: Boolean,
    onPro: (() -> Unit)?,
    onBack: () -> Unit,
) {
    // The shadow and the clip share one shape so their outlines match.
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives this row all leftover width, so the Pro and column buttons stay pinned
        // to the right edge. A long back label is cut off with an ellipsis instead of pushing them
        // out.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a back label the header shows the wordmark instead of a back button.
            if (backLabel == null) {
                Wordmark()
            } else {
                // Clipping before clickable keeps the press ripple rounded. CenterStart lines the
                // glyph up with the header's left padding.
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

        // The Pro button appears only when a handler is given. Its visible text serves as its
        // label.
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

        if (showColumns) {
            // The shadow comes before the clip so the clip does not cut it off.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .softShadow(shape)
                    .clip(shape)
                    .background(surface)
                    .semantics {
                        // The description states the current layout and the click label names the
                        // switch to the other one. Any value other than 1 counts as two columns.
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
