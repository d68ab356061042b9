// Stand-in for noria's bindings, storages and the smaller core calls of the editor: the composition locals a
// part of the UI is drawn with (to draw it again elsewhere), a plain box kept by the composition, active cells,
// lambdas by their lowered name, failures caught, and whether the composition only reads.
package noria

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.currentCompositionLocalContext

/** The composition locals in force at a place of the composition, to draw content with them somewhere else. */
class Bindings(val compositionLocals: CompositionLocalContext)

/** The bindings in force where this composable runs. */
@Composable
fun currentBindings(): Bindings = Bindings(currentCompositionLocalContext)

/** A box holding a value that is no state: writing it makes nothing run again. */
class Storage<T>(var value: T? = null)

/** A storage kept by this place of the composition. */
fun <T> NoriaContext.storage(): Storage<T> = remember { Storage<T>() }

/** A cell that the composition reads like any other; [f] is read anew each time something it reads changes. */
fun <T> NoriaContext.activeCell(f: ReadScope.() -> T): Cell<T> = cell(f)

/** [lambda] under its lowered name. */
fun NoriaContext._lambda(body: NoriaContext.() -> Unit) = lambda(body)

/** Runs [body]; a failure in it is handed back instead of thrown. */
@Composable
fun <T> NoriaContext.catching(body: @Composable NoriaContext.() -> T): Result<T> {
  val ctx = this
  var value: Result<T>? = null
  val run: @Composable () -> Unit = { value = Result.success(ctx.body()) }
  @Suppress("UNCHECKED_CAST")
  val f = run as (Composer, Int) -> Unit
  val composer = currentComposer
  return runCatching { f(composer, 1) }.fold({ value ?: Result.failure(IllegalStateException("no value")) }, { Result.failure(it) })
}

/** Whether this composition only shows a state (a preview): it then makes no entities and runs no effects. */
val NoriaContext.isReadOnly: Boolean get() = false
