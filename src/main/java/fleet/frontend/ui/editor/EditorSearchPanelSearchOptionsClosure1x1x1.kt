/*
 * A query transform that returns a copy with caseSensitive inverted and every other field
 * unchanged. The session is held but never read.
 */
package fleet.frontend.ui.editor

import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.TextSearchSessionEntity

/** Turns the search option "caseSensitive" over. */
internal class EditorSearchPanelSearchOptionsClosure1x1x1(
  @Suppress("unused") private val session: TextSearchSessionEntity,
) : (TextSearchQuery) -> TextSearchQuery {
  /**
   * Applying it twice gives back the original query, for example true, then false, then true.
   */
  override fun invoke(query: TextSearchQuery): TextSearchQuery = query.copy(caseSensitive = !query.caseSensitive)
}
