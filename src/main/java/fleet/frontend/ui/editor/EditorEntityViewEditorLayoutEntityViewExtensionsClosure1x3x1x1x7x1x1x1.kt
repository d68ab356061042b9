package fleet.frontend.ui.editor

import noria.ClosureContext

/** What a click on the navigation bar of the window's status bar does besides: nothing, the editor keeps its focus. */
internal object EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x7x1x1x1 : (ClosureContext) -> Unit {
  override fun invoke(context: ClosureContext) {}
}
