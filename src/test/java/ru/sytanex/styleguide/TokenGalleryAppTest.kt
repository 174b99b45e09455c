package ru.sytanex.styleguide

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs, run from TokenGalleryApp behind the signature check, as a user would. */
@RunWith(RobolectricTestRunner::class)
class TokenGalleryAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun start() {
        rule.activity.setContent { TokenGalleryTheme { TokenGalleryApp(rule.activity.window, ScreenBack()) } }
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Цвет")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun homeShowsSectionsAndSectionOpensWithFilters() {
        rule.onNodeWithText("Стиль").performClick()
        rule.onNodeWithText("Акварель").assertExists()
        rule.onNodeWithText("Фото").performClick()
        rule.onNodeWithText("Полароид").assertExists()
        rule.onNodeWithText("Акварель").assertDoesNotExist()
    }

    @Test
    fun searchNeedsEveryWordAndSaysWhenNothingMatches() {
        rule.onNodeWithContentDescription("Поиск").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("золотой час")
        rule.onNodeWithText("Золотой час").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput(" зима")
        rule.onNodeWithText("Ничего не найдено").assertExists()
    }

    @Test
    fun cardOpensWithDetailsAndBackReturns() {
        rule.onNodeWithText("Свет").performClick()
        rule.onNodeWithText("Золотой час").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("golden hour")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Скопировать токен").performClick()
        rule.onNodeWithText("Скопировано в буфер").assertExists()
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Неоновое свечение").assertExists()
    }

    @Test
    fun lockedSectionAndProButtonOpenPro() {
        rule.onNodeWithText("Фактура").performClick()
        rule.onNodeWithText("Token Gallery Pro").assertExists()
        rule.onNodeWithText("Активировать").assertExists()
    }

    @Test
    fun cameraCardOpensProWithoutPro() {
        rule.onNodeWithText("Камера").performClick()
        rule.onNodeWithText("Макросъёмка").performClick()
        rule.onNodeWithText("Token Gallery Pro").assertExists()
    }

    @Test
    fun columnToggleIsSaved() {
        rule.onNodeWithContentDescription("Две колонки").performClick()
        rule.onNodeWithContentDescription("Одна колонка").assertExists()
        val saved = rule.activity.getSharedPreferences("toggle_display", android.content.Context.MODE_PRIVATE)
        org.junit.Assert.assertEquals(1, saved.getInt("columns", 2))
    }

    @Test
    fun photoOpensFullScreenAndTapCloses() {
        rule.onNodeWithText("Свет").performClick()
        rule.onNodeWithText("Золотой час").performClick()
        rule.onNode(androidx.compose.ui.test.SemanticsMatcher("opens the photo") {
            it.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsActions.OnClick) { null }?.label == "Открыть фото на весь экран"
        }).performClick()
        rule.onNodeWithText("Скопировать токен").assertDoesNotExist()
        rule.onNodeWithContentDescription("Золотой час").performClick()
        rule.onNodeWithText("Скопировать токен").assertExists()
    }
}
