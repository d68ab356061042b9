/*
 * Draws the status bar row in this order: the left widget group, then action buttons for line
 * ending, caret position, charset and language, then extension items, then the right widgets. Each
 * of the four buttons appears only when its text is non-null. Each button is tied to the action
 * that opens its matching selector or the go-to-line panel.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.UiText
import fleet.frontend.editor.StatusBarExtension
import fleet.frontend.editor.StatusBarWidget
import fleet.frontend.editor.actions.EditorActionId

import noria.model.FleetActionIds
import noria.scope
import noria.NoriaContext
import noria.composable

internal class EditorStatusBarStatusBarButtonsClosure1x3(
  val leftWidgets: List<StatusBarWidget>,
  val statusBarData: State<EditorStatusBarData>,
  val lineEndings: String?,
  val posText: String?,
  val charset: String?,
  val lang: String?,
  val extensions: List<StatusBarExtension>,
  val rightWidgets: List<StatusBarWidget>,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    // The row scope must also be a NoriaContext, because every call below goes through it; any
    // other RowScope fails this cast.
    val ctx = row as NoriaContext
    ctx.composable {
    ctx.WidgetGroup(leftWidgets, statusBarData.value.editor)
    if (lineEndings != null) {
      ctx.statusBarActionButton(
        lineEndings,
        EditorActionId.ShowLineEndingsSelector.id,
      )
    }
    if (posText != null) {
      ctx.statusBarActionButton(
        posText,
        FleetActionIds.ShowGotoLinePanel.id,
      )
    }
    if (charset != null) {
      ctx.statusBarActionButton(
        charset,
        EditorActionId.ShowEncodingSelector.id,
      )
    }
    if (lang != null) {
      ctx.statusBarActionButton(
        lang,
        EditorActionId.ShowLanguageSelector.id,
      )
    }
    for ((i, ext) in extensions.withIndex()) {
      // Keying each extension by its list index keeps its composed state separate from its
      // neighbours'.
      ctx.scope(i) { composable {
        val trigger = ext.trigger
        if (trigger != null) {
          statusBarActionButton(
            ext.presentation,
            trigger,
          )
        }
        else if (ext.presentation.isNotBlank()) {
          UiText(
            text = ext.presentation,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 5.dp),
          )
        }
      } }
    }
    // The left group is always drawn, even when empty; the right group is drawn only when it has
    // widgets.
    if (rightWidgets.isNotEmpty()) {
      ctx.WidgetGroup(rightWidgets, statusBarData.value.editor)
    }
    }
  }
}
