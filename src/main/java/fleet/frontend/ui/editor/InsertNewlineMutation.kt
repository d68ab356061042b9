/*
 * An editor mutation that inserts a line break at all carets of the given editor.
 */
package fleet.frontend.ui.editor

import andel.editor.MutableEditor
import andel.editor.insertAtAllCarets

internal object InsertNewlineMutation : (MutableEditor) -> Unit {
  override fun invoke(mutableEditor: MutableEditor) {
    mutableEditor.insertAtAllCarets("\n")
  }
}
