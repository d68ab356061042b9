package fleet.frontend.ui.gotoPanel

import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.set
import noria.ui.components.createTextInputData
import noria.ui.components.list.ListState

/**
 * Wraps an entity id as a TextSearchEntity.
 */
internal object TextSearchEntityCompanionClosure : (Int) -> TextSearchEntity {
  override fun invoke(eid: Int): TextSearchEntity = TextSearchEntity(eid)
}

/** "Search without filters": clears the path and the mask and turns every search option off. */
internal class FindInPathProviderEmptyStatePlaceholderClosure1x1x1x2(
  private val queryPath: StateCell<TextInputData>,
  private val queryMask: StateCell<TextInputData>,
  private val filters: Map<GotoProviderSearchOption, StateCell<Boolean>>,
) : () -> Unit {
  override fun invoke() {
    queryPath.set(createTextInputData())
    queryMask.set(createTextInputData())
    // Every option in the map is turned off. The query text itself stays.
    filters.values.forEach { it.set(false) }
  }
}

/** "Search in the whole project": clears the path. */
internal class FindInPathProviderEmptyStatePlaceholderClosure1x1x1x3(private val queryPath: StateCell<TextInputData>) : () -> Unit {
  override fun invoke() = queryPath.set(createTextInputData())
}

/** "Search without file mask": clears the mask. */
internal class FindInPathProviderEmptyStatePlaceholderClosure1x1x1x4(private val queryMask: StateCell<TextInputData>) : () -> Unit {
  override fun invoke() = queryMask.set(createTextInputData())
}

/** "Search with AI": the same query in the Find with AI tab. */
internal object FindInPathProviderEmptyStatePlaceholderClosure1x1x1x5 : () -> Unit {
  override fun invoke() = switchToFindInEmbeddings()
}

/** "Replace": replaces the selected occurrences. */
internal class FindInPathProviderFooterClosure1x3x1(
  private val replacer: Replacer,
  private val result: FindInPathResults?,
  private val listState: StateCell<ListState>,
  private val replacement: TextInputData,
) : () -> Unit {
  override fun invoke() {
    // Does nothing before any result exists.
    val items = result?.items ?: return
    val cursor = listState.readNonReactive().cursorKey
    // Replaces the row under the list cursor. When the cursor is on no item, the first occurrence
    // is used.
    val selected = items.firstOrNull { it == cursor } ?: items.first()
    replacer.replace(listOf(selected), replacement.content)
  }
}

/** "Replace All": replaces every occurrence found. */
internal class FindInPathProviderFooterClosure1x3x2(
  private val replacer: Replacer,
  private val result: FindInPathResults?,
  private val replacement: TextInputData,
) : () -> Unit {
  override fun invoke() {
    // Returns before calling the replacer when there are no results.
    replacer.replace(result?.items ?: return, replacement.content)
  }
}
