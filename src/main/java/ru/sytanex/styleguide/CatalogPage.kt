/*
 * Represents one navigation position in a catalog as immutable flags and ids. previous() steps
 * back one level by clearing the most specific active field, and stateKey turns the position into
 * a string key.
 */
package ru.sytanex.styleguide

internal data class CatalogPage(
    val sectionId: String? = null,
    val catalogCardId: String? = null,
    val search: Boolean = false,
    val collections: Boolean = false,
    val folderId: String? = null,
    val folderCardId: String? = null,
    val photo: Boolean = false,
    val pro: Boolean = false,
) {
    val cardId: String?
        get() = if (collections) folderCardId else catalogCardId

    /**
     * Search is hidden while a catalog card, collections or pro is open.
     */
    val searchVisible: Boolean
        get() = search && catalogCardId == null && !collections && !pro

    fun asCatalog(): CatalogPage = copy(
        collections = false,
        folderId = null,
        folderCardId = null,
        photo = false,
        pro = false,
    )

    /**
     * Clears only the innermost active level per call, checking pro first. For example,
     * collections with folderId a and folderCardId b clears folderCardId, then folderId, then
     * falls back to asCatalog(). Returns null once nothing is set.
     */
    fun previous(): CatalogPage? = when {
        pro -> copy(pro = false)
        photo -> copy(photo = false)
        collections && folderCardId != null -> copy(folderCardId = null)
        collections && folderId != null -> copy(folderId = null)
        collections -> asCatalog()
        catalogCardId != null -> copy(catalogCardId = null)
        search -> copy(search = false)
        sectionId != null -> copy(sectionId = null)
        else -> null
    }

    val stateKey: String
        get() = when {
            pro -> "pro"
            // Uses cardId, so this key holds folderCardId in collections and catalogCardId
            // otherwise.
            photo -> "photo-$folderId-${cardId}"
            collections && folderCardId != null -> "collection-card-$folderId-$folderCardId"
            collections && folderId != null -> "collection-$folderId"
            collections -> "collections"
            catalogCardId != null -> "card-$catalogCardId"
            sectionId != null && search -> "section-$sectionId-search"
            sectionId != null -> "section-$sectionId"
            search -> "search"
            else -> "home"
        }
}
