/*
 * A plain exception subclass that only carries a message string.
 */
package ru.sytanex.styleguide

class ActivationError(message: String) : Exception(message)
