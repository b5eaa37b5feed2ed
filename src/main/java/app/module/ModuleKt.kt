package app.module

import org.koin.core.module.Module

fun buildModule(
    debug: Boolean = false,
    strict: Boolean = false,
    moduleDeclaration: Module.() -> Unit
): Module {
    // The declaration block runs on the new Module before it is returned.
    return Module(debug, strict).apply { moduleDeclaration() }
}
