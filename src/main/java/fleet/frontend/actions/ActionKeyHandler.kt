package fleet.frontend.actions

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusTargetModifierNode
import androidx.compose.ui.focus.Focusability
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.KeyInputModifierNode
import androidx.compose.ui.input.key.type
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.ModifierNodeElement
import fleet.compose.foundation.collectFocusData
import fleet.compose.foundation.focusData
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionRegistry
import noria.model.CommonDataKeys
import noria.model.KeyStroke
import noria.model.Keymap
import noria.model.performFirstAction

/**
 * Runs the actions of the keyboard: on a key press that reaches this component, the first action that a trigger of
 * the key stroke starts and that is available in the context of the focused component under this one (of this one
 * when nothing under it has the focus). The actions are the context actions of that component and its parents, then
 * those registered in [contributions]; their callbacks run in [coroutineScope]. Every context collected under this
 * component offers the same actions.
 */
fun Modifier.actionKeyHandler(
  contributions: ContributionScope,
  coroutineScope: CoroutineScope = contributions.contributorScope,
  keymap: Keymap = Keymap.Default,
): Modifier {
  // The registry is made once per call of actionKeyHandler, and every action run goes through
  // reportRun.
  val registry = ActionRegistry(coroutineScope, { action, context -> reportRun(contributions, action, context) }) {
    contributions.registeredActions()
  }
  // Every context collected under this component finds this registry.
  return focusData { put(CommonDataKeys.actionRegistry, registry) } then ActionKeyHandlerElement(keymap)
}

private fun reportRun(contributions: ContributionScope, action: Action, context: ActionContext) {
  // Only ids that some reportedActions registration lists are logged, and they are logged only
  // when the context has a fusApi. The id set is rebuilt from every provider on each run.
  if (action.id in contributions.reportedActionIds()) {
    context[FleetDataKeys.fusApi]?.logEvent("actions", "action.invoked", mapOf("action_id" to action.id.id))
  }
}

/**
 * Being a data class, it compares by keymap: a new element with the same keymap leaves the node
 * alone, and update swaps the keymap in place without recreating the node.
 */
private data class ActionKeyHandlerElement(val keymap: Keymap) : ModifierNodeElement<ActionKeyHandlerNode>() {
  override fun create(): ActionKeyHandlerNode = ActionKeyHandlerNode(keymap)
  override fun update(node: ActionKeyHandlerNode) {
    node.keymap = keymap
  }
}

/**
 * Handles the keys that reach it; and holds the focus itself whenever nothing under it does (at the start, or after
 * the focused component went away), so that the keys reach it even then.
 */
private class ActionKeyHandlerNode(var keymap: Keymap) : DelegatingNode(), KeyInputModifierNode {
  /**
   * Focusability.Always lets this node take the focus although it draws nothing. It takes the
   * focus back when the focus leaves it and everything under it.
   */
  private val focusTarget = delegate(FocusTargetModifierNode(Focusability.Always) { previous, current ->
    if (previous.hasFocus && !current.hasFocus) holdFocus()
  })

  /**
   * Takes the focus at the start, unless something under it already has it.
   */
  override fun onAttach() = holdFocus()

  private fun holdFocus() {
    // Deferred to the node's coroutine scope. The check runs again when the coroutine starts, so a
    // focus taken meanwhile is left in place.
    coroutineScope.launch {
      if (!focusTarget.focusState.hasFocus) focusTarget.requestFocus()
    }
  }

  override fun onKeyEvent(event: KeyEvent): Boolean {
    // Only presses are handled; releases pass on.
    if (event.type != KeyEventType.KeyDown) return false
    val triggers = keymap.triggers(KeyStroke.of(event))
    // Strokes that start no trigger pass on to the parents.
    if (triggers.isEmpty()) return false
    // The event counts as handled only if some action ran; otherwise it keeps propagating.
    return performFirstAction(collectFocusData(), triggers) != null
  }

  /**
   * Nothing is intercepted before the children, so a focused child sees keys first.
   */
  override fun onPreKeyEvent(event: KeyEvent): Boolean = false
}
