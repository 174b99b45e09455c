/*
 * A function object that returns a technique's id as a String.
 */
package ru.sytanex.styleguide

private object TechniqueIdGetter : (Technique) -> String {
    override fun invoke(technique: Technique): String = technique.id
}
