/*
 * Builds one menu entry for a trigger. The collector overload gathers an action context and passes
 * it to the context overload. That overload marks the context as invoked from a menu, collects the
 * actions for the trigger and wraps the first match in an ActionMenuItem. It returns null when
 * nothing matches, so callers can leave the entry out.
 */
package fleet.frontend.ui.components

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.ActionMenuItem
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.actions.collectActions
import noria.ReadScope
import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.model.ThemeKey
import noria.model.Trigger

fun ReadScope.actionMenuItem(
    trigger: Trigger,
    actionContextCollector: ActionContextCollector,
    name: String? = null,
    hideDisabled: Boolean = false,
    displayIcon: Boolean = false,
    rightIcon: ThemeKey<String>? = null,
    closePopup: Boolean = true
): MenuItem.Action? {

    // This overload offers no description, shortcut or paragraph-style parameters, so the entry
    // always uses the other overload's defaults: shortcut shown and one-line style.
    return actionMenuItem(
            trigger = trigger,
            context = actionContextCollector.collectActionContext(),
            name = name,
            hideDisabled = hideDisabled,
            displayIcon = displayIcon,
            rightIcon = rightIcon,
            closePopup = closePopup
        )
}

fun ReadScope.actionMenuItem(
    trigger: Trigger,
    context: ActionContext,
    name: String? = null,
    description: String? = null,
    showShortcut: Boolean = true,
    paragraphStyle: NoriaParagraphStyle = NoriaParagraphStyle.oneLine,
    hideDisabled: Boolean = false,
    displayIcon: Boolean = false,
    rightIcon: ThemeKey<String>? = null,
    closePopup: Boolean = true
): MenuItem.Action? {
    // The marked context both selects the actions and is handed to the item, so the action runs
    // with the invokedFromMenu key present.
    val preparedActionContext = context.put(CommonDataKeys.invokedFromMenu, Unit, 0)
    // Only the first collected pair matters; its first component becomes the item's action and any
    // further matches are dropped.
    return collectActions(
        actionContext = preparedActionContext,
        actionTrigger = trigger
    ).firstOrNull()?.let { ap ->
        ActionMenuItem(
            action = ap.first,
            context = preparedActionContext,
            description = description,
            name = name,
            showShortcut = showShortcut,
            paragraphStyle = paragraphStyle,
            hideDisabled = hideDisabled,
            displayIcon = displayIcon,
            rightIcon = rightIcon,
            closePopup = closePopup
        )
    }
}
