// Stand-in for the product Compose fork's effects called on a noria context: a disposable effect, and
// rememberUpdatedState, kept in that context's composition.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.runtime

import noria.NoriaContext
import noria.composable
import noria.remember

fun NoriaContext.DisposableEffect(key: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) = composable {
  ContextDisposableEffect(key, effect)
}

@Composable
private fun ContextDisposableEffect(key: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) =
  DisposableEffect(key) { effect() }

/** A state holding [value], kept across passes and set to the latest value on each. */
@kotlin.internal.LowPriorityInOverloadResolution
fun <T> NoriaContext.rememberUpdatedState(value: T): State<T> = remember { mutableStateOf(value) }.apply { this.value = value }
