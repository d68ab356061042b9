/*
 * A query transform that returns a copy with words inverted. The session is held but never read.
 */
package fleet.frontend.ui.editor

import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.TextSearchSessionEntity

/** Turns the search option "words" over. */
internal class EditorSearchPanelSearchOptionsClosure1x1x2(
  @Suppress("unused") private val session: TextSearchSessionEntity,
) : (TextSearchQuery) -> TextSearchQuery {
  /**
   * The other query fields are carried over unchanged, and two applications cancel out.
   */
  override fun invoke(query: TextSearchQuery): TextSearchQuery = query.copy(words = !query.words)
}
