/*
 * Returns a lambda that calls openFolder with the bound page and entering states for each
 * collection passed in.
 */
package ru.sytanex.styleguide

import androidx.compose.runtime.MutableState

internal fun tokenGalleryAppOpenFolderAction(
    page: MutableState<CatalogPage>,
    entering: MutableState<String?>,
): (CardCollection) -> Unit = { collection ->
    openFolder(page, entering, collection)
}
