/*
 * Gives the find field its input data: the value stored on the session, or a newly created input
 * limited to one line when the session no longer exists.
 */
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.editor.TextSearchSessionEntity
import noria.ReadScope
import noria.model.components.TextInputData
import noria.ui.components.TextInputMode
import noria.ui.components.createTextInputData

internal class EditorSearchPanelSearchTextInputSearchTextInputClosure1x1(
  private val session: TextSearchSessionEntity,
) : (ReadScope) -> TextInputData {
  override fun invoke(scope: ReadScope): TextInputData {
    return session.takeIfExists()?.findInputData
      ?: createTextInputData(mode = TextInputMode.MultiLine(maxLines = 1))
  }
}
