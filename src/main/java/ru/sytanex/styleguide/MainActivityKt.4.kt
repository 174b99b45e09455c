package ru.sytanex.styleguide

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A single tab of the bottom navigation; the selected tab gets the accent text and highlighted background.
@Composable
private fun NavItem(modifier: Modifier, title: String, selected: Boolean, onClick: () -> Unit) {
    val tone = if (selected) accent else muted
    // One shape is shared so shadow and clip corners match.
    val shape = RoundedCornerShape(15.dp)
    // softShadow comes before clip, so the clip does not cut what it draws. Clip precedes
    // background and clickable so the fill and touch ripple follow the rounded corners. The
    // qualified name avoids the Boolean parameter selected.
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
