/*
 * Renders a ghost button for one trigger from the actions resolved in an action context. That
 * context comes from the anchor collector when one is given, and from the button's own collector
 * otherwise, and it is filtered through transformActionContext. The first action's presentation
 * supplies the default tooltip, icon, text and enabled flag, and each override field can replace
 * its value. The click closure reuses the same transform and trigger.
 */
package fleet.frontend.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.Analytics
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.withTooltip
import fleet.frontend.ui.db.withActionContext
import noria.ClosureContext
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.model.Trigger

internal class ActionButtonActionGhostButtonClosure3x1(private val anchorActionContextCollector: ActionContextCollector?,
                                                       private val actionContextCollector: ActionContextCollector,
                                                       private val overrideTooltipText: String?,
                                                       private val trigger: Trigger,
                                                       private val overrideText: String?,
                                                       private val overrideIconKey: ThemeKey<String>?,
                                                       private val style: ButtonStyle,
                                                       private val enabled: Boolean,
                                                       private val transformActionContext: (ClosureContext, ActionContext) -> ActionContext?) : (NoriaContext) -> Unit {

  override fun invoke(scope: NoriaContext) {
    val state = withActionContext(scope, anchorActionContextCollector ?: actionContextCollector,
                                  ActionButtonActionGhostButtonActionsClosure3x1x1(transformActionContext, scope, trigger),
    )
    val actions = state.value
    // While no actions are resolved, an empty box stands in for the button.
    if (actions != null) {
      val presentation = actions.firstOrNull()?.second
      scope.withTooltip(overrideTooltipText ?: presentation?.name, trigger) {
        // Text is shown only when there is no icon to show
        val text = overrideText ?: (if (overrideIconKey == null && presentation?.icon == null) overrideTooltipText ?: presentation?.name else null)
        val icon: ThemeKey<String>? = overrideIconKey ?: presentation?.icon
        // Elvis binds tighter than &&, so the button is disabled whenever the presentation is
        // missing, even if enabled is true.
        val enabled = enabled && presentation?.enabled ?: false

        Button(
          it, text = text, icon = icon, style = style, enabled = enabled, analyticsMetadata = Analytics.Metadata(
          componentType = Analytics.ComponentType.Button, trigger = trigger,
        ), onClick = ActionButtonActionGhostButtonClosure3x1x1x1(transformActionContext, anchorActionContextCollector, trigger))
      }
    }
    else {
      Box(scope, Modifier)
    }
  }
}
