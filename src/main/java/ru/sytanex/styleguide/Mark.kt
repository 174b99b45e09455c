/*
 * Declares a fixed set of ten named marks with no fields or behavior.
 */
package ru.sytanex.styleguide

enum class Mark { BACK, ARROW, GRID, LIST, SEARCH, FOLDER, PLUS, CHECK, LOCK, MORE }
