/*
 * Immutable value holding a single nullable file string.
 */
package ru.sytanex.styleguide

data class Art(val file: String?)
