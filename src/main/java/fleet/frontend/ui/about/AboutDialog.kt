package fleet.frontend.ui.about

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.common.plugins.currentShipBuildDate
import fleet.common.plugins.currentShipPluginVersion
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Image
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.layout.topDialog
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.frontend.FrontendEntity
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.actions
import fleet.frontend.actions.reportedActions
import fleet.frontend.actions.windowManager
import fleet.frontend.clipboard.putToClipboard
import fleet.frontend.dialogRenderer
import fleet.frontend.help.VersionsInfo
import fleet.frontend.layout.DialogKey
import fleet.frontend.layout.lastFocusedWindowLayout
import fleet.frontend.layout.shownDialogs
import fleet.frontend.layout.showDialog
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.preferences.isFleetUnpublishedBuild
import java.time.format.DateTimeFormatter
import java.util.Calendar
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.FleetActionIds
import noria.model.buildAction
import noria.model.performAction
import noria.model.sagaAction

/**
 * Key shared by the renderer registered below and by showAboutDialog, which both opens and counts
 * dialogs under it, so both must use this same instance.
 */
private val AboutDialogKey = DialogKey<Entity>("about")

fun ContributionScope.aboutDialogExt() {
  // The identity lambda passes the dialog entity through unchanged. The content lambda ignores
  // both arguments because the dialog reads everything it shows from the current build and theme.
  dialogRenderer(AboutDialogKey, { it }, { _, _ -> aboutDialog() })
  reportedActions { listOf(FleetActionIds.ShowAboutDialog.id) }

  actions(buildAction(FleetActionIds.ShowAboutDialog.id, "About") {
    allowSupervisor()
    dynamic {
      // showAboutDialog is a ChangeScope extension, so it can only run inside this change block.
      perform { change { showAboutDialog() } }
    }
  })
}

@Composable
internal fun aboutDialog() {
  // Both objects are remembered so that recomposition keeps the same focus target and reader. The
  // requester moves focus to the Copy button when focus enters the column.
  val copyButtonFocusRequester = remember { FocusRequester() }
  val copyButtonDataReader = remember { FocusDataReader() }
  Column(modifier = Modifier.defaultFocusOnEnter(copyButtonFocusRequester).focusGroup().contextActions(
    Action(
      AboutDialogActionIds.CopyVersionInfo.id,
      setOf(CommonDataKeys.WindowManagerActionDataKey),
      ActionPresentation("Copy Version Information"),
      triggers = setOf(CommonTrigger.Copy),
      // Copies the version information to the clipboard and closes the dialog
      perform = sagaAction { context ->
        val versionInfo = VersionsInfo().getVersionsInfo()
        putToClipboard(context.windowManager, versionInfo)
        performAction(context, CommonTrigger.Cancel)
      }
    )
  ).topDialog(width = 252.dp).padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Row { }
    Image("fleet-window-icon.png", Modifier.size(64.dp, 64.dp))
    val version = currentShipPluginVersion()
    // This is null when no build date is known. listOfNotNull below then drops it, so the line
    // reads "Version X" with no trailing comma.
    val buildDateText = currentShipBuildDate()?.format(DateTimeFormatter.ofPattern("MMM d, yyyy"))
    val majorMinorVersionTextSpec =
      TextSpec(theme[TextStyleKeys.header1].fontSpec.copy(weight = 700))

    Spacer(modifier = Modifier.height(16.dp))
    // The title shows only the major and minor parts; for example, version 1.2.x gives
    // "<productName> 1.2".
    UiText(text = FrontendEntity.single().productName + " " + version.major + "." + version.minor,
           style = TextStyleKeys.header1, spec = majorMinorVersionTextSpec)
    Spacer(modifier = Modifier.height(8.dp))
    val presentableText = version.presentableText
    UiText(text = listOfNotNull("Version " + presentableText, buildDateText).joinToString(", "))

    if (isFleetUnpublishedBuild()) {
      Spacer(modifier = Modifier.height(8.dp))
      UiText(text = "Development Build")
    }

    Spacer(modifier = Modifier.height(8.dp))
    Row {
      UiText(text = presentableText)
    }
    // The year comes from the system clock at each composition, not from the build date.
    val year = Calendar.getInstance().get(Calendar.YEAR)
    UiText(text = "Copyright © $year Example Software Ltd.")
    Spacer(modifier = Modifier.height(12.dp))
    withTooltip("Copy Version Information") {
      Button(text = "Copy", modifier = Modifier.focusRequester(copyButtonFocusRequester).focusDataReader(copyButtonDataReader),
             onClick = { performAction(copyButtonDataReader.actionContext(), AboutDialogActionIds.CopyVersionInfo.id) })
    }
    Spacer(modifier = Modifier.height(4.dp))
  }
}

internal fun ChangeScope.showAboutDialog() {
  // The dialog opens only when none is shown under this key. Any nonzero count does nothing, so
  // repeating the action leaves the existing dialog in place.
  when (shownDialogs(AboutDialogKey).count()) {
    0 -> showDialog(lastFocusedWindowLayout(), AboutDialogKey, AboutDialogEntity.new())
    else -> Unit
  }
}
