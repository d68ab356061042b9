package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.editor.researchAll

// implements (ChangeScope) -> Unit
internal class EditorSearchPanelSearchOptionButtonClosure1x1x1(
  private val session: TextSearchSessionEntity,
  private val mapQuery: (TextSearchQuery) -> TextSearchQuery,
) : (ChangeScope) -> Unit {
  override fun invoke(result: ChangeScope) {
    if (session.exists()) {
      researchAll(result, session, mapQuery(session.query), true)
    }
  }
}
