/*
 * Lets code that is not composable call the composable withActionContext by passing the composer
 * explicitly.
 */
package fleet.frontend.ui.db

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import fleet.compose.theme.ActionContextCollector
import noria.NoriaContext
import noria.model.ActionContext

/** [withActionContext] as lowered code calls it: in [context]'s composition. */
@Suppress("UNCHECKED_CAST")
fun <T> withActionContext(context: NoriaContext, actionContextCollector: ActionContextCollector, f: ActionContext.() -> T): State<T?> {
  val body: @Composable () -> State<T?> = { context.withActionContext(actionContextCollector, f) }
  // Calls the lambda the way Compose invokes composables: with an explicit Composer and an Int of
  // change flags, here 1.
  return (body as (Composer, Int) -> State<T?>)(context.composer, 1)
}
