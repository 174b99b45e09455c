/*
 * Keeps card folders as a JSON array in private shared preferences and exposes them as Compose
 * state in folders. Every change builds a whole new list and hands it to save, which writes the
 * JSON and then replaces folders so readers recompose. read parses leniently, dropping malformed
 * entries, blank or repeated cards and duplicate ids. When the key is absent at construction, one
 * folder is seeded from another preferences file. Folder names must be unique by their
 * searchNormalized form.
 */
package ru.sytanex.styleguide

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class CollectionsStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Runs before init, so on first run this starts empty until the seeding save replaces it; only
     * save assigns it.
     */
    var folders by mutableStateOf(read())
        private set
    init {
        // On first run, seed a folder from the cards of the previous prompt.
        if (!preferences.contains(KEY)) {
            // Non-blank lines of the stored "parts" string, with repeats removed in first-seen
            // order.
            val previousPrompt = context
                .getSharedPreferences("toggle_prompt", Context.MODE_PRIVATE)
                .getString("parts", "")
                .orEmpty()
                .lineSequence()
                .filter(String::isNotBlank)
                .distinct()
                .toList()
            // Saving even an empty list creates the key, so seeding happens only once.
            save(if (previousPrompt.isEmpty()) emptyList() else listOf(CardCollection("previous-prompt", "Из промпта", previousPrompt)))
        }
    }

    /**
     * Blank names fail; excludingFolderId lets a rename keep its own title, e.g. folder x titled
     * "A" passes nameAvailable("A", x).
     */
    fun nameAvailable(name: String, excludingFolderId: String? = null): Boolean {
        val normalized = name.trim().searchNormalized()
        return normalized.isNotEmpty() && folders.none { it.id != excludingFolderId && it.title.searchNormalized() == normalized }
    }

    /**
     * The new folder goes first in the list and holds cardId only when one is given; null means
     * the name was rejected.
     */
    fun create(name: String, cardId: String?): CardCollection? =
        if (nameAvailable(name)) CardCollection(UUID.randomUUID().toString(), name.trim(), listOfNotNull(cardId))
            .also { save(listOf(it) + folders) }
        else null

    fun add(folder: CardCollection, cardId: String): Boolean {
        // Looks up by id in the current state rather than trusting the passed copy, which may be
        // stale.
        val current = folders.firstOrNull { it.id == folder.id } ?: return false
        if (cardId in current.cardIds) return false
        save(folders.map { if (it.id == current.id) it.copy(cardIds = it.cardIds + cardId) else it })
        return true
    }

    fun rename(folderId: String, name: String): Boolean {
        val current = folders.firstOrNull { it.id == folderId } ?: return false
        val cleaned = name.trim()
        if (!nameAvailable(cleaned, folderId)) return false
        // An unchanged title returns true without writing.
        if (cleaned != current.title) save(folders.map { if (it.id == folderId) it.copy(title = cleaned) else it })
        return true
    }

    /**
     * Offset is relative and never clamped, e.g. [a,b,c] moving c by -1 gives [a,c,b];
     * out-of-range targets do nothing.
     */
    fun move(folderId: String, offset: Int) {
        val index = folders.indexOfFirst { it.id == folderId }
        val target = index + offset
        if (index < 0 || index >= folders.size || target !in folders.indices || index == target) return
        val reordered = folders.toMutableList().apply { add(target, removeAt(index)) }
        save(reordered)
    }

    fun remove(folderId: String, cardId: String) {
        // Always saves, even when the id or card is absent.
        save(folders.map { if (it.id == folderId) it.copy(cardIds = it.cardIds - cardId) else it })
    }

    private fun read(): List<CardCollection> {
        val raw = preferences.getString(KEY, null) ?: return emptyList()
        // A missing key or unparsable JSON yields an empty list.
        val array = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        // Duplicate ids keep their first entry.
        return (0 until array.length()).mapNotNull { position ->
            val item = array.optJSONObject(position) ?: return@mapNotNull null
            val id = item.optString("id")
            val title = item.optString("title")
            val cards = item.optJSONArray("cards") ?: return@mapNotNull null
            // optString gives an empty string for missing fields, so this also drops entries
            // without id or title.
            if (id.isBlank() || title.isBlank()) return@mapNotNull null
            CardCollection(id, title, (0 until cards.length()).map(cards::optString).filter(String::isNotBlank).distinct())
        }.distinctBy(CardCollection::id)
    }

    private fun save(updated: List<CardCollection>) {
        val array = JSONArray(updated.map { folder ->
            JSONObject()
                .put("id", folder.id)
                .put("title", folder.title)
                .put("cards", JSONArray(folder.cardIds))
        })
        // apply writes in the background; the state is replaced at once.
        preferences.edit().putString(KEY, array.toString()).apply()
        folders = updated
    }

    private companion object {
        const val PREFERENCES = "toggle_collections"
        const val KEY = "folders"
    }
}
