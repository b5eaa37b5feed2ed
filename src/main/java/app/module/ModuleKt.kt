/*
 * Builds a Koin Module with the given flags, then runs the declaration block on it as the
 * receiver.
 */
package app.module

import org.koin.core.module.Module

fun buildModule(
    createdAtStart: Boolean = false,
    override: Boolean = false,
    moduleDeclaration: Module.() -> Unit
): Module {
    return Module(createdAtStart, override).apply { moduleDeclaration() }
}
