/*
 * Wraps an editor entity, its settings and a modifier as a callback that takes a scope and an
 * editor data state. Each call composes editorEntityView with these inputs inside the given scope.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import fleet.common.document.EditorEntity
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.composable
import noria.model.components.editor.EditorSettingsDomain
import noria.ui.components.editor.EditorData

internal class EditorEntityViewEditorEntityViewClosure1x1x1(private val editor: EditorEntity, private val settings: BoundedOpenMap<EditorSettingsDomain, Any>, private val modifier: Modifier) : (NoriaContext, State<EditorData>) -> Unit {
  override fun invoke(scope: NoriaContext, editorDataState: State<EditorData>) {
    with(scope) {
      composable { editorEntityView(editor, editorDataState, settings, modifier) }
    }
  }
}
