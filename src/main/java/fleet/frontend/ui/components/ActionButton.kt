/*
 * Renders buttons bound to a Trigger, in several styles, as extensions on NoriaContext. Each
 * styled action-button wrapper passes its arguments unchanged to the actionButton overload that
 * takes an explicit ButtonStyle. That overload resolves the trigger's actions inside a boundary
 * and hands them, with all display options, to ActionButtonActionButtonClosure1x1, under a
 * modifier that attaches the button's own ActionContextCollector. The ghost variants all end in
 * the ActionGhostButton overload that takes a style. It does not resolve actions itself; it passes
 * the anchor collector, its own collector and transformActionContext on to
 * ActionButtonActionGhostButtonClosure3x1.
 */
package fleet.frontend.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.dangerousButtonStyle
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.largeGhostButtonStyle
import fleet.compose.theme.components.largePrimaryButtonStyle
import fleet.compose.theme.components.primaryButtonStyle
import fleet.compose.theme.components.smallButtonStyle
import fleet.compose.theme.components.smallDangerousButtonStyle
import fleet.compose.theme.components.smallPrimaryButtonStyle
import fleet.frontend.ui.db.withActionContext
import noria.ClosureContext
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.model.Trigger
import noria.remember
import noria.ui.core.boundary
import noria.ui.withModifier
import org.jetbrains.annotations.Nls

/**
 * Same parameters as the unstyled actionButton overload, with primaryButtonStyle fixed. There is
 * no overrideTooltipText parameter, so the target overload always receives its default null for
 * it.
 */
@Composable
public fun NoriaContext.primaryActionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
): Unit = actionButton(
  trigger = trigger,
  overrideText = overrideText,
  overrideIconKey = overrideIconKey,
  anchorActionContextCollector = anchorActionContextCollector,
  style = primaryButtonStyle(),
  displayIcon = displayIcon,
  shortcutHintPosition = shortcutHintPosition,
)

/**
 * Passes every argument through unchanged to the styled actionButton with largePrimaryButtonStyle;
 * overrideTooltipText stays null.
 */
@Composable
private fun NoriaContext.largePrimaryActionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
): Unit = actionButton(
  trigger = trigger,
  overrideText = overrideText,
  overrideIconKey = overrideIconKey,
  anchorActionContextCollector = anchorActionContextCollector,
  style = largePrimaryButtonStyle(),
  displayIcon = displayIcon,
  shortcutHintPosition = shortcutHintPosition,
)

/**
 * Passes every argument through unchanged with smallPrimaryButtonStyle. Named arguments make the
 * different argument order here harmless.
 */
@Composable
private fun NoriaContext.smallPrimaryActionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
): Unit = actionButton(
  trigger = trigger,
  overrideText = overrideText,
  overrideIconKey = overrideIconKey,
  style = smallPrimaryButtonStyle(),
  anchorActionContextCollector = anchorActionContextCollector,
  displayIcon = displayIcon,
  shortcutHintPosition = shortcutHintPosition,
)

@Composable
public fun NoriaContext.actionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
): Unit = actionButton(
  trigger = trigger,
  overrideText = overrideText,
  overrideIconKey = overrideIconKey,
  anchorActionContextCollector = anchorActionContextCollector,
  style = buttonStyle(),
  displayIcon = displayIcon,
  shortcutHintPosition = shortcutHintPosition,
)

/**
 * Passes every argument through unchanged with smallButtonStyle; overrideTooltipText stays null.
 */
@Composable
private fun NoriaContext.smallActionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
): Unit = actionButton(
  trigger = trigger,
  overrideText = overrideText,
  overrideIconKey = overrideIconKey,
  style = smallButtonStyle(),
  anchorActionContextCollector = anchorActionContextCollector,
  displayIcon = displayIcon,
  shortcutHintPosition = shortcutHintPosition,
)

/**
 * Passes every argument through unchanged with dangerousButtonStyle; overrideTooltipText stays
 * null.
 */
@Composable
private fun NoriaContext.dangerousActionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
): Unit = actionButton(
  trigger = trigger,
  overrideText = overrideText,
  overrideIconKey = overrideIconKey,
  anchorActionContextCollector = anchorActionContextCollector,
  style = dangerousButtonStyle(),
  displayIcon = displayIcon,
  shortcutHintPosition = shortcutHintPosition,
)

/**
 * Passes every argument through unchanged with smallDangerousButtonStyle; overrideTooltipText
 * stays null.
 */
@Composable
private fun NoriaContext.smallDangerousActionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
): Unit = actionButton(
  trigger = trigger,
  overrideText = overrideText,
  overrideIconKey = overrideIconKey,
  anchorActionContextCollector = anchorActionContextCollector,
  style = smallDangerousButtonStyle(),
  displayIcon = displayIcon,
  shortcutHintPosition = shortcutHintPosition,
)

/**
 * Every styled action-button wrapper above ends here. style has no default, which is what tells
 * this overload apart from the one that passes buttonStyle. It is also the only action-button
 * overload here that accepts overrideTooltipText.
 */
@Composable
public fun NoriaContext.actionButton(
  trigger: Trigger,
  @Nls(capitalization = Nls.Capitalization.Title) overrideText: String? = null,
  overrideTooltipText: String? = null,
  overrideIconKey: ThemeKey<String>? = null,
  anchorActionContextCollector: ActionContextCollector? = null,
  style: ButtonStyle,
  displayIcon: Boolean = true,
  shortcutHintPosition: ShortcutHintPosition = ShortcutHintPosition.Tooltip,
) {
  // Order matters inside this block: the own collector must exist before actions are resolved,
  // because it is the fallback context when no anchor collector is passed.
  boundary {
    // Created here rather than taken from the caller, so each button instance gets its own
    // requester, which is handed to the closure as retainingFocusRequester.
    val retainingFocusRequester = remember { FocusRequester() }
    // The same instance must serve two roles. The modifier below attaches it to the button's
    // subtree, and without an anchor it is also the context in which the trigger's actions are
    // looked up.
    val actionContextCollector = remember { ActionContextCollector() }
    // actions are resolved against the anchor collector when given, otherwise against this button's own one
    val actions = withActionContext(
      this,
      anchorActionContextCollector ?: actionContextCollector,
      ActionButtonActionButtonActionsClosure1x1(trigger),
    ).value
    // No caller modifier is accepted here, so the chain holds only the collector. The closure
    // receives the resolved actions and every display option, plus the anchor collector itself
    // rather than the button's own one.
    withModifier(
      Modifier.actionContextCollector(actionContextCollector),
      ActionButtonActionButtonClosure1x1(
        actions,
        shortcutHintPosition,
        overrideTooltipText,
        trigger,
        overrideText,
        displayIcon,
        overrideIconKey,
        retainingFocusRequester,
        style,
        anchorActionContextCollector,
      ),
    )
  }
}

/**
 * Ghost-style counterpart that takes an explicit style. Unlike actionButton, it does not call
 * withActionContext here. Instead it hands both collectors and transformActionContext to the
 * closure, together with enabled, which the action-button overloads do not have.
 */
@Composable
public fun NoriaContext.ActionGhostButton(
  trigger: Trigger,
  style: ButtonStyle,
  overrideIconKey: ThemeKey<String>? = null,
  overrideTooltipText: String? = null,
  overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  enabled: Boolean = true,
  anchorActionContextCollector: ActionContextCollector? = null,
  dependencies: List<Any?> = emptyList(),
  modifier: Modifier = Modifier,
  transformActionContext: ClosureContext.(ActionContext) -> ActionContext = ActionButtonActionGhostButtonClosure2,
) {
  // Unlike actionButton, no focus requester is created for ghost buttons; only a collector is
  // built inside the boundary.
  boundary {
    // One collector per button instance. It is passed to the closure and also attached through the
    // modifier chain, so both see the same object.
    val actionContextCollector = remember { ActionContextCollector() }
    // The caller's modifier comes first and the collector is appended to it; with the default
    // Modifier the chain holds only the collector.
    withModifier(
      modifier.actionContextCollector(actionContextCollector),
      ActionButtonActionGhostButtonClosure3x1(
        anchorActionContextCollector,
        actionContextCollector,
        overrideTooltipText,
        trigger,
        overrideText,
        overrideIconKey,
        style,
        enabled,
        transformActionContext,
      ),
    )
  }
}

/**
 * Default ghost variant using ghostButtonStyle. It has no overrideText parameter, so the label
 * override passed on is always null.
 */
@Composable
public fun NoriaContext.ActionGhostButton(
  trigger: Trigger,
  overrideIconKey: ThemeKey<String>? = null,
  overrideTooltipText: String? = null,
  enabled: Boolean = true,
  anchorActionContextCollector: ActionContextCollector? = null,
  dependencies: List<Any?> = emptyList(),
  modifier: Modifier = Modifier,
  transformActionContext: ClosureContext.(ActionContext) -> ActionContext = ActionButtonActionGhostButtonClosure,
) {
  // Passing style by name selects the styled ActionGhostButton overload, not this one.
  ActionGhostButton(
    trigger = trigger,
    style = ghostButtonStyle(),
    overrideIconKey = overrideIconKey,
    enabled = enabled,
    anchorActionContextCollector = anchorActionContextCollector,
    dependencies = dependencies,
    modifier = modifier,
    transformActionContext = transformActionContext,
    overrideTooltipText = overrideTooltipText
  )
}

/**
 * Large ghost variant. Unlike the plain ghost overload, it exposes overrideText and passes it on.
 */
@Composable
public fun NoriaContext.ActionLargeGhostButton(
  trigger: Trigger,
  overrideIconKey: ThemeKey<String>? = null,
  overrideText: @Nls(capitalization = Nls.Capitalization.Title) String? = null,
  enabled: Boolean = true,
  anchorActionContextCollector: ActionContextCollector? = null,
  dependencies: List<Any?> = emptyList(),
  modifier: Modifier = Modifier,
  transformActionContext: ClosureContext.(ActionContext) -> ActionContext = ActionButtonActionLargeGhostButtonClosure,
  overrideTooltipText: String? = null,
) {
  // Passes every parameter, including overrideText and overrideTooltipText, on to the styled
  // ActionGhostButton, with largeGhostButtonStyle fixed as the style.
  ActionGhostButton(
    trigger = trigger,
    style = largeGhostButtonStyle(),
    overrideIconKey = overrideIconKey,
    enabled = enabled,
    anchorActionContextCollector = anchorActionContextCollector,
    dependencies = dependencies,
    modifier = modifier,
    transformActionContext = transformActionContext,
    overrideTooltipText = overrideTooltipText,
    overrideText = overrideText,
  )
}
