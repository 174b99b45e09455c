package ru.sytanex.styleguide

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Clip and border use the same shape so background and outline follow the same corners; the
 * editable field comes from input.
 */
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
    // Takes all width the clear button leaves, so the placeholder and input share one slot and
    // overlap.
    Box(
        modifier = Modifier
            .weight(1f)
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // Drawn before input() so the field paints over it; shown only while the query is empty.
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
        // Clearing goes through onQueryChange(""), so this button disappears once the caller's
        // query is empty.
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
