/*
 * Checks the rules by direct calls. The one exception is the failed-load case, which composes
 * TokenGalleryApp over assets that lack the catalog. The swipe tests share one EdgeBackSwipe whose
 * callbacks record what reached the window, each progress value and how each swipe ended. JUnit
 * builds a fresh instance for each test, so these lists start empty.
 */
package ru.sytanex.styleguide

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.view.InputDevice
import android.view.MotionEvent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.graphics.Insets
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: catalog blocks and a failed load, search folding, page layers, the collections store, edge swipes. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun failedCatalogLoadSaysSo() {
        // The wrapper is its own application context, so every asset read stays on the system
        // assets.
        val noCatalog = object : ContextWrapper(context) {
            override fun getApplicationContext() = this
            override fun getAssets() = Resources.getSystem().assets
        }
        rule.setContent {
            CompositionLocalProvider(LocalContext provides noCatalog) { TokenGalleryApp(rule.activity.window, ScreenBack()) }
        }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Не удалось открыть каталог").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun wrongKeyFailsAndLoadFallsBackToFreeCatalog() {
        val wrong = android.util.Base64.encodeToString(ByteArray(32), android.util.Base64.NO_WRAP)
        // runCatching wraps both construction and read, so either step failing satisfies the
        // check.
        assertTrue(runCatching { CatalogBlocks(context.assets, wrong).read("f/index.bin") }.isFailure)
        val catalog = kotlinx.coroutines.runBlocking {
            tokenGalleryAppLoadCatalog(context, androidx.compose.runtime.mutableStateOf(wrong))
        }.getOrThrow()
        // isPro is key != null inside loadCatalog, so false means the free catalog was loaded
        // instead of the rejected key's.
        assertFalse(catalog.isPro)
        assertFalse(catalog.hasSection("texture"))
        assertTrue(catalog.bySection.getValue("camera").isNotEmpty())
    }

    @Test
    fun searchFoldsCaseLettersAndPunctuation() {
        // Traced: lowercase, ё to е, each run of spaces or punctuation to one space, then trim, so
        // "  Тёплый,  СВЕТ! " gives "теплый свет".
        assertEquals("теплый свет", "  Тёплый,  СВЕТ! ".searchNormalized())
        assertEquals("еж a b", searchNormalized("Ёж — A/b"))
    }

    @Test
    fun previousUndoesOneLayerInOrder() {
        // previous drops the newest layer first (pro, then photo), and a page with nothing open
        // gives null.
        val deep = CatalogPage(sectionId = "style", catalogCardId = "oil", photo = true, pro = true)
        assertEquals(deep.copy(pro = false), deep.previous())
        assertEquals(CatalogPage(sectionId = "style", catalogCardId = "oil"), deep.previous()!!.previous())
        assertEquals("card-oil", CatalogPage(sectionId = "style", catalogCardId = "oil").stateKey)
        assertNull(CatalogPage().previous())
    }

    @Test
    fun collectionNamesAreUniqueAndBadDataGivesNoFolders() {
        val store = CollectionsStore(context)
        val first = store.create(" Мой Ёж ", "oil")!!
        // Folds to the same name as " Мой Ёж ", so create refuses it with null.
        assertNull(store.create("мой еж", null))
        assertFalse(store.add(first, "oil"))
        // commit writes synchronously, so the next store reads the broken JSON.
        context.getSharedPreferences("toggle_collections", Context.MODE_PRIVATE).edit().putString("folders", "{bad").commit()
        assertTrue(CollectionsStore(context).folders.isEmpty())
    }

    @Test
    fun firstRunTakesThePromptAndFoldersSurviveARestart() {
        // The empty line and the repeated oil are dropped, and first-seen order is kept.
        context.getSharedPreferences("toggle_prompt", Context.MODE_PRIVATE).edit().putString("parts", "oil\n\nneon\noil").commit()
        val store = CollectionsStore(context)
        assertEquals(listOf(CardCollection("previous-prompt", "Из промпта", listOf("oil", "neon"))), store.folders)
        val second = store.create("Второй", null)!!
        assertFalse(store.rename(second.id, " из промпта "))
        assertTrue(store.rename(second.id, "Третий"))
        // With new folders created first, -1 at the top changes nothing and +1 puts Третий after
        // the prompt folder.
        store.move(second.id, -1)
        store.move(second.id, 1)
        assertEquals(listOf("Из промпта", "Третий"), CollectionsStore(context).folders.map { it.title })
    }

    private val toWindow = mutableListOf<Int>()
    private val progress = mutableListOf<Float>()
    private val finished = mutableListOf<Boolean>()
    private val swipe = EdgeBackSwipe({ toWindow += it.actionMasked; false }, { _, value -> progress += value }, { finished += it })

    /** A 1000 px wide screen at density 2: the edge zone is 88 px, a commit needs 64 px. */
    private fun send(action: Int, x: Float, y: Float = 500f, enabled: Boolean = true, edges: Insets = Insets.NONE) =
        swipe.dispatch(MotionEvent.obtain(0, 0, action, x, y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN }, 1000, 2f, 8, enabled, edges)

    @Test
    fun edgeSwipeTakesTheTouchAndCommitsOnlyPast32dp() {
        // 10 px lies inside the 88 px left zone. The 90 px move passes 64 px, so the swipe
        // commits, with progress 90/1000 = 0.09 on both move and up.
        assertTrue(send(MotionEvent.ACTION_DOWN, 10f))
        assertTrue(send(MotionEvent.ACTION_MOVE, 100f))
        send(MotionEvent.ACTION_UP, 100f)
        // 995 px is within 88 px of the right edge. The 45 px pull is under 64 px, so there is no
        // commit, and progress is 0.045.
        send(MotionEvent.ACTION_DOWN, 995f)
        send(MotionEvent.ACTION_MOVE, 950f)
        send(MotionEvent.ACTION_UP, 950f)
        assertEquals(listOf(true, false), finished)
        assertEquals(listOf(0.09f, 0.09f, 0.045f, 0.045f), progress)
        // Each taken swipe first lets the window see its down, then cancels it there.
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), toWindow)
    }

    @Test
    fun verticalBackwardMiddleGestureZoneAndDisabledDragsStayWithTheWindow() {
        // A vertical drag, a backward drag from the left zone and one starting mid-screen all stay
        // with the window, even when the later 150 px move would qualify.
        listOf(10f to 15f, 80f to 20f, 500f to 700f).forEach { (from, to) ->
            send(MotionEvent.ACTION_DOWN, from)
            send(MotionEvent.ACTION_MOVE, to, if (to == 15f) 600f else 500f)
            send(MotionEvent.ACTION_MOVE, to + 150f)
            send(MotionEvent.ACTION_UP, to + 150f)
        }
        // Down at 10 px lies in the 30 px system gesture inset, so it is left to the window, as is
        // any drag while disabled.
        send(MotionEvent.ACTION_DOWN, 10f, edges = Insets.of(30, 0, 0, 0))
        send(MotionEvent.ACTION_MOVE, 150f)
        send(MotionEvent.ACTION_DOWN, 10f, enabled = false)
        send(MotionEvent.ACTION_MOVE, 150f, enabled = false)
        assertTrue(finished.isEmpty() && progress.isEmpty())
        // Twelve events come from the three drags, plus two each from the last two cases, and none
        // is a cancel.
        assertEquals(16, toWindow.size)
        assertFalse(MotionEvent.ACTION_CANCEL in toWindow)
    }

    @Test
    fun secondFingerEndsTheSwipeAndTheRestIsSwallowed() {
        send(MotionEvent.ACTION_DOWN, 10f)
        send(MotionEvent.ACTION_MOVE, 100f)
        // A second finger ends the swipe without commit even though 90 px had passed, and the rest
        // of the gesture is consumed without reaching the window.
        assertTrue(send(MotionEvent.ACTION_POINTER_DOWN, 100f))
        assertTrue(send(MotionEvent.ACTION_MOVE, 300f))
        assertTrue(send(MotionEvent.ACTION_UP, 300f))
        assertEquals(listOf(false), finished)
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), toWindow)
    }
}
