package fleet.frontend.ui.editor

import androidx.compose.runtime.Composable

import noria.NoriaContext
import noria.composable

// Renders the editor context menu popup for the given entity.
internal object EditorContextMenuEntityContextMenuExtensionsClosure2x1 : (NoriaContext, EditorContextMenuEntity) -> Unit {
  override fun invoke(toEditorPopup: NoriaContext, it: EditorContextMenuEntity) {
    toEditorPopup.composable { toEditorPopup.contextMenu(it) }
  }
}
