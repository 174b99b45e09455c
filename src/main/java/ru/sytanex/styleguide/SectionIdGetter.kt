/*
 * A function object that returns a section's id as a String.
 */
package ru.sytanex.styleguide

private object SectionIdGetter : (Section) -> String {
    override fun invoke(section: Section): String = section.id
}
