/*
 * Returns a flag derived from two rendering settings of the current editor data.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.EditorRenderingSettingsKeys

import noria.NoriaContext
import fleet.frontend.editor.toEditorSettingsKey
import noria.ui.components.editor.EditorData

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x1(private val editorDataState: State<EditorData>) : Function1<NoriaContext, Boolean> {
  override fun invoke(it: NoriaContext): Boolean {
    // The data is read from the state on each call rather than captured at construction. A setting
    // that is absent gives null, fails the == true check and counts as off.
    val data = editorDataState.value
    // True when distraction-free mode or horizontal centering is switched on
    return data.settings.get(EditorRenderingSettingsKeys.distractionFreeMode.toEditorSettingsKey()) == true || data.settings.get(EditorRenderingSettingsKeys.centerEditorHorizontally.toEditorSettingsKey()) == true
  }
}
