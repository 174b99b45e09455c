package ru.sytanex.styleguide

import android.content.Context
import android.content.res.AssetManager
import android.util.Base64
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/** A filter chip of a section; choosing it shows its children's row. */
data class Filter(val id: String, val name: String, val children: List<Filter>)

/**
 * Reads the catalog's blocks from the assets: each is a 12-byte IV followed by AES/GCM/NoPadding
 * ciphertext with a 128-bit tag, under the base64 32-byte content key. A wrong key fails the tag.
 */
class CatalogBlocks(private val assets: AssetManager, key: String) {
    private val secret = SecretKeySpec(Base64.decode(key, 0).also { require(it.size == 32) }, "AES")

    fun read(path: String): ByteArray {
        val data = assets.open(path).use { it.readBytes() }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secret, GCMParameterSpec(128, data, 0, 12))
        return cipher.doFinal(data, 12, data.size - 12)
    }
}

internal val LocalCatalogBlocks = staticCompositionLocalOf<CatalogBlocks> { error("No catalog blocks") }

class Catalog(
    val sections: List<Section>,
    cards: List<Technique>,
    val isPro: Boolean,
    val blocks: CatalogBlocks,
) {
    val byId: Map<String, Technique> = cards.associateBy { it.id }

    /** A card belongs to every section whose id is among its categories. */
    val bySection: Map<String, List<Technique>> =
        sections.associate { section -> section.id to cards.filter { section.id in it.categories } }

    /** Without Pro the camera cards are shown but not searched, since they open only in Pro. */
    val searchableCards: List<Technique> =
        cards.filter { card -> isPro || "camera" !in card.categories }

    fun hasSection(id: String): Boolean = bySection[id].orEmpty().isNotEmpty()
}

/** Lower case, ё as е, punctuation and repeated spaces dropped. */
fun searchNormalized(text: String): String =
    text.lowercase().replace('ё', 'е').replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

@JvmName("searchNormalizedText")
fun String.searchNormalized(): String = searchNormalized(this)

/** The Pro catalog with a licence key, else the free one under [BuildConfig.FREE_CATALOG_KEY]. */
fun loadCatalog(context: Context, key: String?): Catalog {
    val blocks = CatalogBlocks(context.assets, key ?: BuildConfig.FREE_CATALOG_KEY)
    val index = JSONObject(blocks.read(if (key == null) "f/index.bin" else "p/index.bin").toString(Charsets.UTF_8))
    val sections = index.getJSONArray("sections").objects().map {
        Section(it.getString("id"), it.getString("title"), Art(it.optString("cover").ifEmpty { null }), filters(it.optJSONArray("filters")))
    }
    val cards = index.getJSONArray("cards").objects().map {
        Technique.create(
            id = it.getString("id"),
            name = it.getString("name"),
            title = it.getString("title"),
            aliases = it.optJSONArray("aliases").strings(),
            categories = it.optJSONArray("categories").strings().toSet(),
            photo = Art(it.optString("photo").ifEmpty { null }),
            swatch = it.optString("swatch").ifEmpty { null }?.let { hex -> Color(android.graphics.Color.parseColor(hex)) },
            details = it.optString("details").ifEmpty { null },
            terms = it.optJSONArray("terms").strings(),
        )
    }
    return Catalog(sections, cards, key != null, blocks)
}

/** Null when the card has no details block. */
fun loadDetails(blocks: CatalogBlocks, technique: Technique): TechniqueDetails? {
    val path = technique.details ?: return null
    val json = JSONObject(blocks.read(path).toString(Charsets.UTF_8))
    return TechniqueDetails(
        json.getString("body"),
        json.optString("inline").ifEmpty { null },
        json.optJSONArray("examples").strings(),
    )
}

private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map(::getJSONObject)

private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map(::getString)

private fun filters(array: JSONArray?): List<Filter> =
    array?.objects()?.map { Filter(it.getString("id"), it.getString("name"), filters(it.optJSONArray("children"))) }.orEmpty()
