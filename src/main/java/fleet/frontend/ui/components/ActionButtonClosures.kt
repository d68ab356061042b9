/*
 * Function objects behind action buttons, in three steps. Collecting asks which actions a trigger
 * starts in a context, first passing that context through a transform. Rendering draws one button
 * from the first collected action. A click performs the trigger in a context taken from an anchor,
 * or else from the click's handler. Every transform here returns the context unchanged, but the
 * type allows null, and null means no actions are collected and a click does nothing.
 */
package fleet.frontend.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.Analytics
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.withTooltip
import fleet.frontend.actions.collectActions
import noria.ClosureContext
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.ThemeKey
import noria.model.Trigger
import noria.model.performAction
import noria.ui.events.HandlerScope

// the actions that the trigger starts in the button's context
internal class ActionButtonActionButtonActionsClosure1x1(private val trigger: Trigger) : (ActionContext) -> List<Pair<Action, ActionPresentation>> {
  override fun invoke(context: ActionContext) = collectActions(context, trigger)
}

// the button: name, icon and enabled state from the first action, the shortcut in its tooltip
internal class ActionButtonActionButtonClosure1x1(
  private val actions: List<Pair<Action, ActionPresentation>>?,
  private val shortcutHintPosition: ShortcutHintPosition,
  private val overrideTooltipText: String?,
  private val trigger: Trigger,
  private val overrideText: String?,
  private val displayIcon: Boolean,
  private val overrideIconKey: ThemeKey<String>?,
  private val focusRequester: FocusRequester,
  private val style: ButtonStyle,
  private val anchorActionContextCollector: ActionContextCollector?,
) : (NoriaContext) -> Unit {
  override fun invoke(scope: NoriaContext) {
    // With no actions list, an empty box takes the button's place, so nothing clickable is drawn.
    if (actions == null) return Box(scope, Modifier)
    // Only the first action's presentation is used; with an empty list it is null, so the button
    // is disabled and has no name unless overrideText gives one.
    val presentation = actions.firstOrNull()?.second
    // The trigger becomes the tooltip's shortcut hint only for the Tooltip hint position; any
    // other position passes null.
    val hint = trigger.takeIf { shortcutHintPosition == ShortcutHintPosition.Tooltip }
    scope.withTooltip(overrideTooltipText ?: presentation?.name, hint) {
      // With displayIcon false there is no icon, even when overrideIconKey is set. The click
      // always uses the identity transform, so it performs the trigger in the collected or handler
      // context as it is.
      Button(it, text = overrideText ?: presentation?.name, icon = if (displayIcon) overrideIconKey ?: presentation?.icon else null,
             style = style, enabled = presentation?.enabled ?: false, modifier = Modifier.focusRequester(focusRequester),
             analyticsMetadata = Analytics.Metadata(Analytics.ComponentType.Button, trigger),
             onClick = ActionButtonActionGhostButtonClosure3x1x1x1(ActionButtonActionGhostButtonClosure, anchorActionContextCollector, trigger))
    }
  }
}

// default transformations of the action context: none
internal object ActionButtonActionGhostButtonClosure : (ClosureContext, ActionContext) -> ActionContext {
  /**
   * Because this transform never returns null, collecting and performing always go ahead.
   */
  override fun invoke(scope: ClosureContext, context: ActionContext) = context
}

/**
 * Also returns the context unchanged.
 */
internal object ActionButtonActionGhostButtonClosure2 : (ClosureContext, ActionContext) -> ActionContext {
  override fun invoke(scope: ClosureContext, context: ActionContext) = context
}

/**
 * Also returns the context unchanged.
 */
internal object ActionButtonActionLargeGhostButtonClosure : (ClosureContext, ActionContext) -> ActionContext {
  override fun invoke(scope: ClosureContext, context: ActionContext) = context
}

// the actions that the trigger starts in the transformed context
internal class ActionButtonActionGhostButtonActionsClosure3x1x1(
  private val transformActionContext: (ClosureContext, ActionContext) -> ActionContext?,
  private val scope: NoriaContext,
  private val trigger: Trigger,
) : (ActionContext) -> List<Pair<Action, ActionPresentation>> {
  /**
   * When the transform gives null, the result is an empty list rather than null, so callers always
   * get a list.
   */
  override fun invoke(context: ActionContext) =
    transformActionContext(ClosureContext, context)?.let { collectActions(it, trigger) }.orEmpty()
}

// click: performs the trigger in the anchor's context, or where the button is
internal class ActionButtonActionGhostButtonClosure3x1x1x1(
  private val transformActionContext: (ClosureContext, ActionContext) -> ActionContext?,
  private val anchorActionContextCollector: ActionContextCollector?,
  private val trigger: Trigger,
) : (HandlerScope) -> Unit {
  override fun invoke(handler: HandlerScope) {
    // The anchor's context wins. The handler's own context is used when there is no collector or
    // the collector returns null.
    val context = anchorActionContextCollector?.collectActionContext() ?: handler.actionContext
    // A null transformed context means the click performs nothing.
    transformActionContext(ClosureContext, context)?.let { performAction(it, trigger) }
  }
}
