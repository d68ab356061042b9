// Stand-in for noria's lowered-call runtime: scopes are Compose groups, the slot calls are the Composer's own.
package noria.impl

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import noria.NoriaContext
import noria.NoriaState
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object Runtime {
  fun enterScope(context: NoriaContext, key: Int) = context.composer.startReplaceableGroup(key)
  fun exitScope(context: NoriaContext) = context.composer.endReplaceableGroup()
  fun <F> closure(keys: Array<out Any?>, f: F): F = f
}

fun NoriaState.loadAny(): Any? = loadAny()
fun NoriaState.storeAny(value: Any?) = storeAny(value)
fun NoriaContext.enterScope(key: Int) = Runtime.enterScope(this, key)
fun NoriaContext.exitScope() = Runtime.exitScope(this)

/** The coroutine context that effects of the composition run in. */
val effectCoroutineContextCompositionLocal: ProvidableCompositionLocal<CoroutineContext> =
  staticCompositionLocalOf { EmptyCoroutineContext }
