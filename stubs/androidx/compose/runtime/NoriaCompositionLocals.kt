// Stand-in for noria's CompositionLocalProvider called with a context: provides the values in that context's
// composition around a lowered content closure.
@file:OptIn(InternalComposeApi::class)

package androidx.compose.runtime

import noria.NoriaContext

fun CompositionLocalProvider(context: NoriaContext, values: Array<out ProvidedValue<*>>, content: (NoriaContext) -> Unit) {
  context.composer.startProviders(values)
  content(context)
  context.composer.endProviders()
}
