// Stand-in for fleet.compose.foundation's context actions: actions that a component offers while the focus is in it,
// and context actions that override those of its parents.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import noria.model.Action
import noria.model.CommonDataKeys

/** Offers [actions] while the focus is in this component, before those of its parents and the registered ones. */
fun Modifier.contextActions(vararg actions: Action): Modifier = contextActions(actions.asList())

fun Modifier.contextActions(actions: List<Action>): Modifier = focusData {
  @Suppress("UNCHECKED_CAST")
  val outer = data[CommonDataKeys.contextActions] as List<Action>?
  put(CommonDataKeys.contextActions, actions + outer.orEmpty())
}

/** Attaches [actions] to this component: they win over those of the same triggers that its parents attach. */
fun Modifier.overrideContextActions(vararg actions: Action): Modifier = contextActions(actions.asList())

fun Modifier.overrideContextActions(actions: List<Action>): Modifier = contextActions(actions)

fun overrideContextActions(vararg actions: Action): Modifier = Modifier.contextActions(actions.asList())
