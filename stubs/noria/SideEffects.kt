// Stand-in for noria's keyed side effect: runs again whenever one of its keys changes.
package noria

fun NoriaContext.sideEffect(vararg keys: Any?, effect: () -> Unit) = remember(*keys) { effect() }
