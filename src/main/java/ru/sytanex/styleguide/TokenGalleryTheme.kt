package ru.sytanex.styleguide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// MARK: - Тема

/** Общий фон. */
val Background = Color(0xFF15161C)

/** Поверхность. */
val Surface = Color(0xFF23242D)

/** Поверхность поднятая выше [Surface]. */
val Elevated = Color(0xFF2C2D39)

/** Основной текст. */
val Ink = Color(0xFFF8F7FD)

/** Вторичный текст. */
val Muted = Color(0xFFC1BFCD)

/** Акцент: кнопки и активные состояния. */
val Accent = Color(0xFFC9BEFF)

/** Выбранное состояние. */
val Selected = Color(0xFF3B3156)

/** Скругление углов кнопок. */
val ActionShape = RoundedCornerShape(24.dp)

/** Скругление углов карточек и плашек. */
val cornerRadius = 18.dp

// The names that the screens read.
@get:JvmName("backgroundToken")
val background get() = Background
@get:JvmName("surfaceToken")
val surface get() = Surface
@get:JvmName("elevatedToken")
val elevated get() = Elevated
@get:JvmName("inkToken")
val ink get() = Ink
@get:JvmName("mutedToken")
val muted get() = Muted
@get:JvmName("accentToken")
val accent get() = Accent
@get:JvmName("selectedToken")
val selected get() = Selected
@get:JvmName("actionShapeToken")
val actionShape get() = ActionShape

/**
 * Content color for anything drawn on Accent. It is private, so it is reachable only through the
 * scheme and AccentButton.
 */
private val OnAccent = Color(0xFF221749)
/**
 * Dark scheme built only from the tokens above, so every listed Material role resolves to one of
 * them. Roles not listed here, such as error colors, keep the darkColorScheme defaults.
 */
private val colorScheme: ColorScheme = darkColorScheme(
    primary = Accent,
    onPrimary = OnAccent,
    primaryContainer = Selected,
    onPrimaryContainer = Ink,
    inversePrimary = OnAccent,
    secondary = Muted,
    onSecondary = OnAccent,
    secondaryContainer = Selected,
    onSecondaryContainer = Ink,
    tertiary = Accent,
    onTertiary = OnAccent,
    tertiaryContainer = Selected,
    onTertiaryContainer = Ink,
    background = Background,
    onBackground = Ink,
    surface = Surface,
    onSurface = Ink,
    surfaceVariant = Elevated,
    onSurfaceVariant = Muted,
    surfaceTint = Accent,
    inverseSurface = Ink,
    inverseOnSurface = Background,
    outline = Color(0xFF858493),
    outlineVariant = Color(0xFF454650),
    surfaceBright = Elevated,
    surfaceContainer = Surface,
    surfaceContainerHigh = Elevated,
    surfaceContainerHighest = Elevated,
    surfaceContainerLow = Surface,
    surfaceContainerLowest = Background,
    surfaceDim = Background,
)
/**
 * Only bodyLarge is overridden, at 16sp with a 24sp line height (1.5×). Every other text style
 * keeps the Material default.
 */
private val typography = Typography(bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 24.sp))

@Composable
fun TokenGalleryTheme(content: @Composable () -> Unit) {
    // Screens read the palette and type through MaterialTheme only inside this wrapper.
    MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)
}

/** Мягкая размытая тень, без жесткой кромки. */
private val softShadow = Shadow(radius = 5.dp, color = Color(0xFF0B0911).copy(alpha = 0.34f), offset = DpOffset(0.dp, 2.dp))

/** Накладывает [softShadow] по контуру [shape]. */
fun Modifier.softShadow(shape: Shape): Modifier = dropShadow(shape, softShadow)

/** Акцентная кнопка с мягкой тенью и отдельными цветами неактивного состояния. */
@Composable
fun AccentButton(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // The shadow uses the same ActionShape as the button, so it follows the rounded corners. It is
    // appended after the caller's modifier. Disabled colors fall back to Elevated and Muted, so an
    // inactive button never shows Accent.
    Button(
        onClick = onClick,
        modifier = modifier.softShadow(ActionShape),
        enabled = enabled,
        shape = ActionShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Accent, contentColor = OnAccent,
            disabledContainerColor = Elevated, disabledContentColor = Muted,
        ),
        content = content,
    )
}
