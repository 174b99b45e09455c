/*
 * Drives the app as a user would. Every test starts from the home list once the catalog has
 * loaded, then clicks, types and dispatches back events, asserting on visible texts, stored
 * preferences, the clipboard and started activities. Content is set through a
 * StateRestorationTester, so emulateSavedInstanceStateRestore can rebuild the composition from
 * saved state to mimic a restart.
 */
package ru.sytanex.styleguide

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.BackEventCompat
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/** The jobs, run from TokenGalleryApp behind the signature check, as a user would. */
@RunWith(RobolectricTestRunner::class)
class TokenGalleryAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Content must be set through this tester, not the rule, for the saved-state emulation to
     * work.
     */
    private val restoration = StateRestorationTester(rule)
    private val screenBack = ScreenBack()

    /** Started as MainActivity starts it, with the same back callback registered. */
    @Before
    fun start() {
        // Registered before the content is set, so system back in these tests reaches ScreenBack.
        rule.activity.onBackPressedDispatcher.addCallback(screenBack)
        restoration.setContent { TokenGalleryTheme { TokenGalleryApp(rule.activity.window, screenBack) } }
        // Home is ready only once the catalog loads, so every test waits for a section title
        // first.
        await("Цвет")
    }

    /**
     * The unmerged tree is searched so that texts inside merged rows count, and waitUntil fails
     * the test after 10 000 ms.
     */
    private fun await(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun searchOnSectionPageStaysInsideTheSection() {
        rule.onNodeWithText("Свет").performClick()
        rule.onNodeWithContentDescription("Поиск").performClick()
        // Search is scoped to Свет: неон matches a card there, while Золотой час, also in Свет, is
        // hidden only because it does not match.
        rule.onNode(hasSetTextAction()).performTextInput("неон")
        rule.onNodeWithText("Неоновое свечение").assertExists()
        rule.onNodeWithText("Золотой час").assertDoesNotExist()
        rule.onNode(hasSetTextAction()).performTextReplacement("акварель")
        // Акварель belongs to Стиль, so a search inside Свет finds nothing.
        rule.onNodeWithText("Ничего не найдено").assertExists()
        rule.onNodeWithText("Очистить", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Золотой час").assertExists()
    }

    @Test
    fun headerBackLeavesSearchThenSectionClearingQueryAndFilters() {
        rule.onNodeWithText("Стиль").performClick()
        rule.onNodeWithText("Фото").performClick()
        rule.onNodeWithContentDescription("Поиск").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("полароид")
        rule.onNodeWithContentDescription("Назад").performClick()
        // The first back closes search and drops the query but keeps the Фото filter, so Акварель
        // stays hidden.
        rule.onNode(hasSetTextAction()).assertDoesNotExist()
        rule.onNodeWithText("Акварель").assertDoesNotExist()
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithContentDescription("Назад").assertDoesNotExist()
        // On home there is nothing to pop, so ScreenBack is disabled.
        assertFalse(screenBack.isEnabled)
        rule.onNodeWithText("Стиль").performClick()
        // Reopening Стиль shows Акварель again, so leaving the section cleared the filter, and the
        // placeholder shows that search stays scoped to the section.
        rule.onNodeWithText("Акварель").assertExists()
        rule.onNodeWithContentDescription("Поиск").performClick()
        rule.onNodeWithText("Поиск по разделу…", useUnmergedTree = true).assertExists()
    }

    @Test
    fun systemBackPopsAndACancelledGestureStays() {
        rule.onNodeWithText("Свет").performClick()
        rule.onNodeWithText("Золотой час").assertExists()
        val dispatcher = rule.activity.onBackPressedDispatcher
        // Dispatcher calls must run on the main thread. A started, progressed and then cancelled
        // gesture must leave the page as it was.
        rule.runOnUiThread {
            dispatcher.dispatchOnBackStarted(BackEventCompat(5f, 300f, 0.1f, BackEventCompat.EDGE_LEFT))
            dispatcher.dispatchOnBackProgressed(BackEventCompat(200f, 300f, 0.5f, BackEventCompat.EDGE_LEFT))
            dispatcher.dispatchOnBackCancelled()
        }
        // Advancing the clock lets any back animation finish before the checks.
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Фактура").assertDoesNotExist()
        rule.onNodeWithText("Золотой час").assertExists()
        // A completed back pops to home, where Фактура is listed.
        rule.runOnUiThread { dispatcher.onBackPressed() }
        rule.onNodeWithText("Фактура").assertExists()
    }

    @Test
    fun bottomBarSwitchesCatalogSearchAndCollections() {
        rule.onNodeWithText("Стиль").performClick()
        rule.onNodeWithText("Фото").performClick()
        rule.onNodeWithText("Коллекции").performClick()
        rule.onNodeWithText("Пока нет коллекций").assertExists()
        rule.onNodeWithText("Разделы").performClick()
        // Returning from Коллекции restores Стиль with the Фото filter still applied.
        rule.onNodeWithText("Полароид").assertExists()
        rule.onNodeWithText("Акварель").assertDoesNotExist()
        rule.onNodeWithContentDescription("Поиск").performClick()
        rule.onNode(hasSetTextAction()).assertExists()
        rule.onNodeWithContentDescription("Закрыть поиск").performClick()
        rule.onNode(hasSetTextAction()).assertDoesNotExist()
        // Tapping Разделы while already in the catalog goes back to the home list.
        rule.onNodeWithText("Разделы").performClick()
        rule.onNodeWithText("Фактура").assertExists()
    }

    @Test
    fun proActivationIsRefusedBySignatureCheckAndKeepsTheCode() {
        rule.onNodeWithText("Pro").performClick()
        // The button is disabled while the code field is empty.
        rule.onNodeWithText("Активировать").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("ABCD-1234")
        rule.onNodeWithText("Активировать").performClick()
        // The test build is not release-signed, so activation is refused with the signature
        // message, the typed code stays and the button is enabled again.
        await(rule.activity.getString(R.string.invalid_apk_signature))
        rule.onNode(hasSetTextAction()).assert(hasText("ABCD-1234"))
        rule.onNodeWithText("Активировать").assertIsEnabled()
        rule.onNodeWithText("Купить на сайте").performClick()
        // Robolectric records the started intent instead of opening it, so its data string can be
        // compared.
        assertEquals("https://pro-store.example/#buy", Shadows.shadowOf(rule.activity).nextStartedActivity.dataString)
        rule.onNodeWithText("Разделы").performClick()
        rule.onNodeWithText("Фактура").assertExists()
    }

    @Test
    fun pageQuerySheetAndColumnsComeBackAfterRecreation() {
        // The button names the current mode: clicking Две колонки switches to one column, stored
        // as columns = 1, and the 2 is only getInt's fallback.
        rule.onNodeWithContentDescription("Две колонки").performClick()
        rule.onNodeWithContentDescription("Одна колонка").assertExists()
        val saved = rule.activity.getSharedPreferences("toggle_display", android.content.Context.MODE_PRIVATE)
        assertEquals(1, saved.getInt("columns", 2))
        rule.onNodeWithContentDescription("Поиск").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("неон")
        // After restoring, the query, its results and the one-column mode all come back.
        restoration.emulateSavedInstanceStateRestore()
        await("Неоновое свечение")
        rule.onNode(hasSetTextAction()).assert(hasText("неон"))
        rule.onNodeWithContentDescription("Одна колонка").assertExists()
        rule.onNodeWithText("Неоновое свечение").performClick()
        rule.onNodeWithText("Добавить в коллекцию").performClick()
        // The add-to-collection sheet, open at the moment of restore, returns with its name field
        // and the new-collection option.
        restoration.emulateSavedInstanceStateRestore()
        await("Название")
        rule.onNodeWithText("Новая коллекция").assertExists()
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
        // Every word must match, and "золотой закат" still finds Золотой час.
        rule.onNode(hasSetTextAction()).performTextInput("золотой закат")
        rule.onNodeWithText("Золотой час").assertExists()
        // performTextInput appends, giving three words, and no card matches all of them.
        rule.onNode(hasSetTextAction()).performTextInput(" зима")
        rule.onNodeWithText("Ничего не найдено").assertExists()
    }

    @Test
    fun cardOpensWithDetailsAndBackReturns() {
        rule.onNodeWithText("Свет").performClick()
        rule.onNodeWithText("Золотой час").performClick()
        // The details text appears only once it is loaded, so the test waits for it.
        await("golden hour")
        rule.onNodeWithText("Скопировать токен").performClick()
        rule.onNodeWithText("Скопировано в буфер").assertExists()
        // Back from the card returns to the Свет list.
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Неоновое свечение").assertExists()
    }

    @Test
    fun lockedSectionAndProButtonOpenPro() {
        // Фактура has no cards in the free catalog, so opening it leads to the Pro page.
        rule.onNodeWithText("Фактура").performClick()
        rule.onNodeWithText("Token Gallery Pro").assertExists()
        rule.onNodeWithText("Активировать").assertExists()
    }

    @Test
    fun cameraCardOpensProWithoutPro() {
        rule.onNodeWithText("Камера").performClick()
        // Camera cards are listed without Pro but open the Pro page instead of the card.
        rule.onNodeWithText("Макросъёмка").performClick()
        rule.onNodeWithText("Token Gallery Pro").assertExists()
    }

    @Test
    fun photoOpensFullScreenAndTapCloses() {
        rule.onNodeWithText("Свет").performClick()
        rule.onNodeWithText("Золотой час").performClick()
        // The node is matched by the label of its click action.
        val photo = rule.onNode(androidx.compose.ui.test.SemanticsMatcher("opens the photo") {
            it.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsActions.OnClick) { null }?.label == "Открыть фото на весь экран"
        })
        // The bitmap, read off the main thread, replaces the placeholder under the finger; a tap
        // that this swap catches is lost, so the tap is repeated until the photo is open.
        rule.waitUntil(5_000) {
            // The card is still open while its copy-token button exists, and the full-screen photo
            // replaces it.
            val open = rule.onAllNodes(hasText("Скопировать токен")).fetchSemanticsNodes().isEmpty()
            if (!open) photo.performClick()
            open
        }
        rule.onNodeWithText("Скопировать токен").assertDoesNotExist()
        // The full-screen photo carries the card's name as its description, and a tap on it closes
        // it.
        rule.onNodeWithContentDescription("Золотой час").performClick()
        rule.onNodeWithText("Скопировать токен").assertExists()
    }

    /** Folders stored before the app starts again, first title first. */
    private fun restartWithFolders(vararg titles: String): CollectionsStore {
        // The restore rebuilds the app so it reads the store again, and the wait lets the catalog
        // reload.
        val store = CollectionsStore(rule.activity)
        titles.reversed().forEach { store.create(it, null) }
        restoration.emulateSavedInstanceStateRestore()
        await("Цвет")
        return store
    }

    @Test
    fun createRefusesBlankAndTakenNamesAndOpensTheNewFolder() {
        rule.onNodeWithText("Коллекции").performClick()
        rule.onNodeWithText("Пока нет коллекций").assertExists()
        rule.onNodeWithText("Новая коллекция").performClick()
        // A blank name is refused by a disabled button.
        rule.onNodeWithText("Создать").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("Портреты")
        rule.onNodeWithText("Создать").performClick()
        // Creating a folder opens the new, empty folder.
        await("Эта коллекция пока пуста. Откройте карточку в галерее, чтобы добавить её.")
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("0 карточек").assertExists()
        rule.onNodeWithText("Новая коллекция").performClick()
        // " портрёты " folds to Портреты, so the name counts as taken.
        rule.onNode(hasSetTextAction()).performTextInput(" портрёты ")
        rule.onNodeWithText("Коллекция с таким названием уже есть").assertExists()
        rule.onNodeWithText("Создать").assertIsNotEnabled()
    }

    @Test
    fun cardIsAddedToAFolderOnceAndTheSnackbarNamesIt() {
        rule.onNodeWithText("Свет").performClick()
        rule.onNodeWithText("Золотой час").performClick()
        rule.onNodeWithText("Добавить в коллекцию").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Вечер")
        // One step creates Вечер and adds the card, and the snackbar names the folder.
        rule.onNodeWithText("Создать и добавить").performClick()
        await("Добавлено в «Вечер»")
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithText("Неоновое свечение").performClick()
        rule.onNodeWithText("Добавить в коллекцию").performClick()
        // The folder row shows its card count, and tapping it adds neon.
        rule.onNodeWithText("1 карточка", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Добавить в коллекцию").performClick()
        // Chosen again for neon, the row reads Уже в коллекции, and tapping it adds nothing.
        rule.onNodeWithText("Уже в коллекции", useUnmergedTree = true).performClick()
        await("Уже в коллекции «Вечер»")
        // The stored folder holds each card once, in the order added.
        assertEquals(listOf("golden", "neon"), CollectionsStore(rule.activity).folders.single().cardIds)
    }

    @Test
    fun renameRefusesATakenNameAndSavesAGoodOne() {
        restartWithFolders("Портреты", "Пейзажи")
        rule.onNodeWithText("Коллекции").performClick()
        rule.onNodeWithContentDescription("Управление коллекцией «Пейзажи»").performClick()
        rule.onNodeWithText("Переименовать").performClick()
        rule.onNode(hasSetTextAction()).assert(hasText("Пейзажи"))
        rule.onNode(hasSetTextAction()).performTextReplacement("портреты")
        // The IME action tries to save, and the taken name is refused.
        rule.onNode(hasSetTextAction()).performImeAction()
        rule.onNodeWithText("Коллекция с таким названием уже есть").assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("Море")
        // A free name is saved and replaces the old title in the list.
        rule.onNodeWithText("Сохранить").performClick()
        rule.onNodeWithText("Море").assertExists()
        rule.onNodeWithText("Пейзажи").assertDoesNotExist()
    }

    @Test
    fun folderMovesOnePlaceAndNotPastTheEnds() {
        restartWithFolders("A", "B", "C")
        rule.onNodeWithText("Коллекции").performClick()
        rule.onNodeWithContentDescription("Управление коллекцией «A»").performClick()
        // The first folder cannot go up, and moving A down gives B, A, C.
        rule.onNodeWithText("Вверх").assertIsNotEnabled()
        rule.onNodeWithText("Вниз").performClick()
        rule.onNodeWithContentDescription("Управление коллекцией «C»").performClick()
        // C is last and cannot go down, and moving it up gives B, C, A.
        rule.onNodeWithText("Вниз").assertIsNotEnabled()
        rule.onNodeWithText("Вверх").performClick()
        assertEquals(listOf("B", "C", "A"), CollectionsStore(rule.activity).folders.map { it.title })
    }

    @Test
    fun openFolderCopiesAllTokensAndRemovingACardGoesBack() {
        val store = CollectionsStore(rule.activity)
        // The folder holds three ids, but the copied text below has only two tokens, so gone
        // yields no token.
        store.create("Вечер", "golden")!!.let { folder -> store.add(folder, "neon"); store.add(folder, "gone") }
        // With no titles, the restart only makes the app read this folder.
        restartWithFolders()
        rule.onNodeWithText("Коллекции").performClick()
        // The count covers all three stored ids.
        rule.onNodeWithText("3 карточки", useUnmergedTree = true).performClick()
        rule.onNodeWithText("Скопировать все токены").performClick()
        rule.onNodeWithText("Токены скопированы").assertExists()
        val clipboard = rule.activity.getSystemService(android.content.ClipboardManager::class.java)
        // Tokens are joined with ", " in folder order.
        assertEquals("golden hour, neon glow", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        rule.onNodeWithText("Золотой час").performClick()
        // The button is scrolled into view before the click. Removing the card returns to the
        // folder, now without Золотой час.
        rule.onNodeWithText("Убрать из коллекции").performScrollTo().performClick()
        rule.onNodeWithText("Золотой час").assertDoesNotExist()
        rule.onNodeWithText("Неоновое свечение").assertExists()
    }
}
