// Stand-in for the product Compose fork's effects called on a noria context: a disposable effect in that
// context's composition.
package androidx.compose.runtime

import noria.NoriaContext
import noria.composable

fun NoriaContext.DisposableEffect(key: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) = composable {
  ContextDisposableEffect(key, effect)
}

@Composable
private fun ContextDisposableEffect(key: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) =
  DisposableEffect(key) { effect() }
