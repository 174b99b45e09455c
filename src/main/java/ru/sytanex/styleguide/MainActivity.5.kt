package ru.sytanex.styleguide

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp

// The private Wordmark composable draws the app name twice as offset colour shadows
// beneath a third, ink-coloured copy.
@Composable
private fun Wordmark() {
    val name = stringResource(R.string.app_name)
    // One shared style, line limit and ellipsis keep all three copies the same width so they stay
    // aligned.
    val style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
    Box(contentAlignment = Alignment.TopStart) {
        // Shadows clear their semantics so screen readers announce the name once. The offset
        // lambda takes raw pixels, not dp.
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
        // Box draws later children on top, so the ink copy must stay last to cover the shadows.
        Text(
            text = name,
            color = Ink,
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
