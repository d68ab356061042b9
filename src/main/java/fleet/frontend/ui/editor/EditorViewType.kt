package fleet.frontend.ui.editor

import fleet.frontend.editor.openEditorLayout
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.ViewTypeBuilder

/**
 * The editor view type: a view of an [EditorLocation] shows an editor of the file's document (read from the file
 * unless it is open already) or of the scratch's, with the file or scratch header, the window's status bar for it,
 * its focus data, and the editor as the place it is drawn in asks.
 */
internal fun ViewTypeBuilder<EditorLocation>.editorLayoutEntityViewExtensionsRenderer() {
  Open {
    // Without a layout the location cannot be opened, so the view registers nothing: no header,
    // focus data, status bar or body.
    val editorLayout = openEditorLayout() ?: return@Open
    // The header, focus data, status bar and body all take the same layout, so they show one
    // editor.
    header { render(EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x6x1(editorLayout, this)) }
    focusData(EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x1(editorLayout))
    statusBar(EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x7x1(editorLayout))
    render(EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x8(editorLayout))
  }
}
