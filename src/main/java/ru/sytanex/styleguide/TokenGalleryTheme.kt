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
val background = Color(0xFF15161C)

/** Поверхность. */
val surface = Color(0xFF23242D)

/** Поверхность поднятая выше [surface]. */
val elevated = Color(0xFF2C2D39)

/** Основной текст. */
val ink = Color(0xFFF8F7FD)

/** Вторичный текст. */
val muted = Color(0xFFC1BFCD)

/** Акцент: кнопки и активные состояния. */
val accent = Color(0xFFC9BEFF)

/** Выбранное состояние. */
val selected = Color(0xFF3B3156)

/** Скругление углов кнопок. */
val actionShape = RoundedCornerShape(24.dp)

/** Скругление углов карточек и плашек. */
val cornerRadius = 18.dp

/**
 * Content color for anything drawn on accent. It is private, so it is reachable only through the
 * scheme and AccentButton.
 */
private val onAccent = Color(0xFF221749)
/**
 * Dark scheme built only from the tokens above, so every listed Material role resolves to one of
 * them. Roles not listed here, such as error colors, keep the darkColorScheme defaults.
 */
private val colorScheme: ColorScheme = darkColorScheme(
    primary = accent,
    onPrimary = onAccent,
    primaryContainer = selected,
    onPrimaryContainer = ink,
    inversePrimary = onAccent,
    secondary = muted,
    onSecondary = onAccent,
    secondaryContainer = selected,
    onSecondaryContainer = ink,
    tertiary = accent,
    onTertiary = onAccent,
    tertiaryContainer = selected,
    onTertiaryContainer = ink,
    background = background,
    onBackground = ink,
    surface = surface,
    onSurface = ink,
    surfaceVariant = elevated,
    onSurfaceVariant = muted,
    surfaceTint = accent,
    inverseSurface = ink,
    inverseOnSurface = background,
    outline = Color(0xFF858493),
    outlineVariant = Color(0xFF454650),
    surfaceBright = elevated,
    surfaceContainer = surface,
    surfaceContainerHigh = elevated,
    surfaceContainerHighest = elevated,
    surfaceContainerLow = surface,
    surfaceContainerLowest = background,
    surfaceDim = background,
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
    // The shadow uses the same actionShape as the button, so it follows the rounded corners. It is
    // appended after the caller's modifier. Disabled colors fall back to elevated and muted, so an
    // inactive button never shows accent.
    Button(
        onClick = onClick,
        modifier = modifier.softShadow(actionShape),
        enabled = enabled,
        shape = actionShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = accent, contentColor = onAccent,
            disabledContainerColor = elevated, disabledContentColor = muted,
        ),
        content = content,
    )
}
