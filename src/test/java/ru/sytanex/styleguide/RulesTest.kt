package ru.sytanex.styleguide

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: catalog blocks, search folding, page layers, collection names. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun wrongKeyFailsAndLoadFallsBackToFreeCatalog() {
        val wrong = android.util.Base64.encodeToString(ByteArray(32), android.util.Base64.NO_WRAP)
        assertTrue(runCatching { CatalogBlocks(context.assets, wrong).read("f/index.bin") }.isFailure)
        val catalog = kotlinx.coroutines.runBlocking {
            tokenGalleryAppLoadCatalog(context, androidx.compose.runtime.mutableStateOf(wrong))
        }.getOrThrow()
        assertFalse(catalog.isPro)
        assertFalse(catalog.hasSection("texture"))
        assertTrue(catalog.bySection.getValue("camera").isNotEmpty())
    }

    @Test
    fun searchFoldsCaseLettersAndPunctuation() {
        assertEquals("теплый свет", "  Тёплый,  СВЕТ! ".searchNormalized())
        assertEquals("еж a b", searchNormalized("Ёж — A/b"))
    }

    @Test
    fun previousUndoesOneLayerInOrder() {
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
        assertNull(store.create("мой еж", null))
        assertFalse(store.add(first, "oil"))
        context.getSharedPreferences("toggle_collections", Context.MODE_PRIVATE).edit().putString("folders", "{bad").commit()
        assertTrue(CollectionsStore(context).folders.isEmpty())
    }
}
