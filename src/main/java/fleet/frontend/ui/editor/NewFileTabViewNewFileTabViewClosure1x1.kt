/*
 * Lays out a new-file tab as a column: a header row padded by 8dp that holds the tab's focus
 * requester and focus group, then the tab's editor. The header's contents come from
 * NewFileTabViewNewFileTabViewClosure1x1x1, built from the same tab and view entity.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.navigation.ViewEntity
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.composable
import noria.model.components.editor.EditorSettingsDomain

internal class NewFileTabViewNewFileTabViewClosure1x1(
  private val inputFocusRequester: FocusRequester,
  private val tab: NewFileTabEntity,
  private val viewEntity: ViewEntity<NewFileViewLocation>,
  private val editorSettings: BoundedOpenMap<EditorSettingsDomain, Any>,
) : Function1<ColumnScope, Unit> {
  override fun invoke(columnScope: ColumnScope): Unit {
    // The cast throws if the column scope is not also a NoriaContext, so this must be invoked
    // inside a Noria layout.
    val context = columnScope as NoriaContext
    val modifier = Modifier.focusRequester(inputFocusRequester).focusGroup()
    Row(context, modifier = modifier.padding(8.dp), content = NewFileTabViewNewFileTabViewClosure1x1x1(tab, viewEntity))

    // weight(1f) is a ColumnScope member, hence the with block; it gives the editor all the height
    // left after the header row.
    context.composable { context.editorEntityView(
      tab.editor,
      with(columnScope) { Modifier.weight(1f) }.background(context.theme[ThemeKeys.islandBackground]),
      editorSettings,
    ) }
  }
}
