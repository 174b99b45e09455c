package ru.sytanex.styleguide

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver

// Null strings are stored as empty strings and read back as null; the last entry may be absent.
private val pageSaver: Saver<CatalogPage, Any> = listSaver(
    save = {
        listOf(
            it.sectionId ?: "",
            it.catalogCardId ?: "",
            it.search,
            it.collections,
            it.folderId ?: "",
            it.folderCardId ?: "",
            it.photo,
            it.pro,
        )
    },
    restore = {
        CatalogPage(
            sectionId = (it[0] as String).ifEmpty { null },
            catalogCardId = (it[1] as String).ifEmpty { null },
            search = it[2] as Boolean,
            collections = it[3] as Boolean,
            folderId = (it[4] as String).ifEmpty { null },
            folderCardId = (it[5] as String).ifEmpty { null },
            photo = it[6] as Boolean,
            pro = it.getOrNull(7) == true,
        )
    },
)
