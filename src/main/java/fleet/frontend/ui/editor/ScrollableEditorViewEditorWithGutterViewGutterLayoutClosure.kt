/*
 * Computes the gutter layout for one gutter side by delegating to the gutterLayout extension on
 * the Noria context. It passes the editor data state and the optional extender, which may be null.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import noria.NoriaContext
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide

internal class ScrollableEditorViewEditorWithGutterViewGutterLayoutClosure(private val editorData: State<EditorData>, private val gutterSide: GutterSide, private val extender: GutterExtender?) : Function1<NoriaContext, GutterLayout> {
  override fun invoke(it: NoriaContext): GutterLayout {
    return it.gutterLayout(editorData, gutterSide, extender)
  }
}
