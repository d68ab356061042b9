/*
 * Handles edits in the find field by storing the new input on the session and, when the text has
 * changed, starting a new search.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.editor.researchAll
import noria.model.components.TextInputData

internal class EditorSearchPanelSearchTextInputSearchTextInputClosure1x2(
  private val session: TextSearchSessionEntity,
  private val editor: State<TextSearchEditor>,
) : (ChangeScope, TextInputData) -> Unit {
  override fun invoke(scope: ChangeScope, newValue: TextInputData) {
    if (session.exists()) {
      scope.set(session, TextSearchSessionEntity.findInputDataAttr, newValue)
      val query = session.query
      // Edits that leave the content equal to the query text only store the input; a new query
      // copies the three flags and raises order by one, e.g. from 3 to 4.
      if (query.text != session.findInputData.content) {
        val newQuery = TextSearchQuery(
          text = session.findInputData.content,
          caseSensitive = query.caseSensitive,
          words = query.words,
          regex = query.regex,
          order = query.order + 1,
        )
        researchAll(scope, session, editor.value, newQuery, true)
      }
    }
  }
}
