/*
 * Exposes the catalog's hasSection check as a plain string predicate.
 */
package ru.sytanex.styleguide

fun tokenGalleryAppHasSection(catalog: Catalog): (String) -> Boolean =
    catalog::hasSection
