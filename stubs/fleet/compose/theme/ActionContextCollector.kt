// Stand-in for fleet.compose.theme's action-context collection and one-shot effects.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import noria.NoriaContext
import noria.impl.effectCoroutineContextCompositionLocal
import noria.model.ActionContext

/** Collects the action context of the component it is attached to. */
open class ActionContextCollector(private val collect: () -> ActionContext = { ActionContext.EMPTY }) {
  /** Where the context is read while a component collects into this collector (see Modifier.actionContextCollector). */
  var source: (() -> ActionContext)? = null

  open fun collectActionContext(): ActionContext = source?.invoke() ?: collect()
}

/** Launches [block] once, when this part of the composition appears, in the effect coroutine context. */
@Composable
fun NoriaContext.launchOnce(block: suspend CoroutineScope.() -> Unit) {
  val context = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(Unit) { withContext(context, block) }
}
