/*
 * Fills a focus data context from the current editor data. The file address, when present, is
 * published as a one-element file list, and the foldable regions are published on every call.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType

import noria.model.CommonDataKeys
import noria.ui.components.editor.EditorData

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x1(private val editorDataState: State<EditorData>) : Function1<FocusDataContext, Unit> {
  override fun invoke(it: FocusDataContext) {
    val data = editorDataState.value
    val fileAddress = data.meta.get(FileAddressEditorDataKey)
    // Without a file address the files key is not put at all, rather than given an empty list.
    if(fileAddress != null) {
      it.put(FleetDataKeys.files, listOf(ContextFile(fileAddress, ContextFileType.File)))
    }
    it.put(CommonDataKeys.foldableRegions, data.foldableRegions)
  }
}
