/*
 * Provides the Find in Files and Replace in Files tabs of the go-to panel. A factory remembers one
 * provider per mode, seeded from the saved TextSearchState, and the provider holds the path, mask
 * and replacement inputs and a generation counter as state cells. Each search saves those filters,
 * scans the workspace root with findInPath on the IO dispatcher along with the text of open
 * documents, and emits one FindInPathResults. The result is drawn as a hint, an empty-state
 * placeholder or the occurrence list. In replace mode a footer below the list sends the chosen
 * occurrences to the Replacer, which then bumps the generation that dependencies() returns.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.currentWorkspace
import fleet.common.document.DocumentFileEntity
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.icons.IconKeys
import fleet.frontend.places.FindInPathItem
import fleet.frontend.places.FindInPathScope
import fleet.frontend.places.findInPath
import fleet.kernel.plugins.PluginScope
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.navigate
import fleet.frontend.places.fileAddress
import fleet.kernel.change
import fleet.kernel.read
import fleet.kernel.saga
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import noria.MutableStateCell
import noria.NoriaColumnScope
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.model.ActionContext
import noria.model.Trigger
import noria.model.components.TextInputData
import noria.composable
import noria.noriaContext
import noria.readNonReactive
import noria.ui.components.FocusTargetScope
import noria.ui.components.TextInput
import noria.ui.components.createTextInputData
import noria.scope
import noria.ui.components.list.InnerList
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListItemKeyInfo
import noria.ui.components.list.ListState
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel
import noria.ui.components.list.ListModel
import noria.ui.components.textInputModel
import java.nio.file.Path

/** Ids of the options of Find in Files. */
object FindInPathOptionIDs {
  /**
   * search matches these ids against each option's id, and each of the three becomes one flag of
   * the TextSearchQuery.
   */
  const val caseSensitive: String = "find-in-path.case-sensitive"
  const val words: String = "find-in-path.words"
  const val regex: String = "find-in-path.regex"
  /** The option that turns Find into Replace; it is not a filter of the search. */
  const val replace: String = "find-in-path.replace"
}

/**
 * Find in Files (and, in [replaceMode], Replace in Files): the lines of the folder's files that contain the query, each
 * as "line text … file:line"; Enter opens the file at the line. The path and mask filters narrow the files searched;
 * Replace and Replace All replace the selected or all occurrences, each file's in one undoable edit.
 */
class FindInPathProvider(
  private val pluginScope: PluginScope,
  private val replaceMode: Boolean,
  override val options: List<GotoProviderSearchOption>,
  private val queryPath: StateCell<TextInputData>,
  private val queryMask: StateCell<TextInputData>,
  private val replacement: StateCell<TextInputData>,
  private val generation: StateCell<Int>,
) : GotoProvider<FindInPathResults> {
  /**
   * The Replacer's in-progress flag is its own cell. When a replacement ends, whether it succeeded
   * or failed, the generation goes up by one, which changes what dependencies() returns.
   */
  private val replacer = Replacer(pluginScope, MutableStateCell(mutableStateOf(false))) { generation.update { it + 1 } }


  override val exportType: GotoProvider.ExportType get() = GotoProvider.ExportType.YES

  /** The occurrences of [result] as a places collection about its query, grouped by folder and file. */
  override fun asPlacesCollection(result: FindInPathResults): GotoPlacesCollection =
    GotoPlacesCollection(pluginScope.transactor.changeSync { placesOf(result) }, allowGrouping = true)

  /**
   * The path and mask text and the generation are the provider's extra inputs, since the query and
   * options reach search as arguments. Typing in a filter or finishing a replacement changes this
   * array.
   */
  override fun ReadScope.dependencies(): Array<Any?> =
    arrayOf(read(queryPath).content, read(queryMask).content, read(generation))

  override suspend fun search(queryText: String,
                              options: Map<GotoProviderSearchOption, Boolean>,
                              limit: Int): Flow<FindInPathResults> {
    // An option counts only when its id matches and its value is true, so an id absent from the
    // map is off.
    fun on(id: String) = options.any { (option, value) -> option.id == id && value }
    val query = TextSearchQuery(queryText, caseSensitive = on(FindInPathOptionIDs.caseSensitive),
                                words = on(FindInPathOptionIDs.words), regex = on(FindInPathOptionIDs.regex))
    // The filters are read without subscribing, so this call's TextSearchState is both what gets
    // saved and what the scan uses.
    val state = TextSearchState(queryPath.readNonReactive().content, queryMask.readNonReactive().content,
                                replacement.readNonReactive().content)
    // Saving runs asynchronously and does not wait for the search. It happens even for an empty
    // query or when there is no workspace.
    pluginScope.changeAsync { saveTextSearchState(state) }
    val root = currentWorkspace()?.root
    return flow {
      // Without a workspace root the flow emits one empty result instead of scanning.
      if (root == null) {
        emit(FindInPathResults(queryText, emptyList(), false))
        return@flow
      }
      // Takes every open document's current text, keyed by its file address, and hands it to
      // findInPath.
      val openTexts = pluginScope.read { DocumentFileEntity.all().associate { it.fileAddress to it.text } }
      // Asking for limit + 1 shows whether more exist. With limit 100, finding 101 keeps 100 rows
      // and sets limitReached to true, while finding 100 or fewer keeps them all and sets it to
      // false.
      val items = findInPath(FindInPathScope(root, state.path, state.mask), query, limit + 1, openTexts)
      emit(FindInPathResults(queryText, items.take(limit), items.size > limit))
    }.flowOn(Dispatchers.IO)
  }

  @Composable
  override fun FocusTargetScope.resultContent(result: FindInPathResults,
                                              options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                              onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit) {
    // An empty query shows a hint naming the workspace, or "the folder" when there is none. A
    // query with no occurrences shows the placeholder, and any other result shows the list.
    when {
      result.query.isEmpty() -> gotoPanelHintLabel("Type the text to find in the files of ${currentWorkspace()?.name ?: "the folder"}")
      result.items.isEmpty() -> Column(Modifier.fillMaxWidth()) {
        // The placeholder gets the option cells themselves, so its buttons can turn options off as
        // well as clear the path and mask.
        FindInPathProviderEmptyStatePlaceholderClosure(queryPath, queryMask, options)(NoriaColumnScope(currentComposer, this))
      }
      else -> Column(Modifier.fillMaxWidth()) {
        val column = NoriaColumnScope(currentComposer, this)
        // a new query starts with the cursor on its first occurrence
        val listState = scope(result.query) { defaultListState() }
        // With fill = false the list need not take its whole weighted share, so the footer after
        // it keeps its place.
        findInPathList(result, listState, onRenderLastItem, Modifier.weight(1f, fill = false))
        if (replaceMode) {
          // The replacement is read here, while Replace reads the list cursor at click time to
          // pick one occurrence and falls back to the first.
          FindInPathProviderFooterClosure(replacer, result, listState, column.read(replacement))(column)
        }
      }
    }
  }

  /**
   * Nothing shows before the first result or when nothing matched. The counts are of the rows
   * kept: with limitReached, 100 rows in 3 files reads "100+ matches in 3 files", and one row
   * reads "1 match in 1 file".
   */
  override fun RowScope.headerSuffixContent(result: FindInPathResults?) {
    if (result == null || result.items.isEmpty()) return
    val context = this as NoriaContext
    val files = result.items.map { it.match.fileDescriptor }.distinct().size
    val count = "${result.items.size}${if (result.limitReached) "+" else ""}"
    val text = "$count ${if (result.items.size == 1) "match" else "matches"} in $files ${if (files == 1) "file" else "files"}"
    context.composable { UiText(text, theme[ThemeKeys.textTertiary]) }
  }

  /**
   * Puts the path and mask filters under the query field, with the replacement field after them in
   * replace mode.
   */
  override fun ColumnScope.querySectionExtensionContent(options: Map<GotoProviderSearchOption, Boolean>) {
    val context = this as NoriaContext
    context.filters(queryPath, queryMask)
    if (replaceMode) {
      context.replacementField(replacement)
    }
  }

  companion object {
    val replaceFactoryID: GotoProviderFactory.ID = GotoProviderFactory.ID("replace-in-path")

    private val caseSensitiveOption = GotoProviderSearchOption(FindInPathOptionIDs.caseSensitive, IconKeys.MatchCase, "Match Case")
    private val wordsOption = GotoProviderSearchOption(FindInPathOptionIDs.words, IconKeys.Words, "Words")
    private val regexOption = GotoProviderSearchOption(FindInPathOptionIDs.regex, IconKeys.Regex, "Regex")

    /**
     * The two factories differ only in mode, which picks the name, plaque, trigger and
     * placeholder.
     */
    val findFactory: GotoProviderFactory<FindInPathResults> = Factory(replace = false)
    val replaceFactory: GotoProviderFactory<FindInPathResults> = Factory(replace = true)

    private class Factory(private val replace: Boolean) : GotoProviderFactory<FindInPathResults> {
      override val name: String get() = if (replace) "Replace in Files" else "Find in Files"
      override val plaqueText: String? get() = if (replace) "Replace in Files" else null
      override val trigger: Trigger get() = if (replace) GotoPanelActionIds.ReplaceInPath else GotoPanelActionIds.FindInPath
      override val useSelectionForInitialQuery: Boolean get() = true
      override val reuseQueryFromOtherProviders: Boolean get() = true
      override val ReadScope.placeholderText: String
        get() = if (replace) "Text to replace" else "Text to find"

      @Composable
      override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<FindInPathResults> {
        val pluginScope = LocalPluginScope.current
        // Keyed by the mode, the same provider, with its input cells and generation, survives
        // recomposition, and the saved state is read only when the provider is created.
        return remember(replace) {
          // A missing entity, or any failure while reading it, falls back to an empty path, mask
          // and replacement.
          val saved = runCatching { TextSearchEntity.singleOrNull()?.state }.getOrNull() ?: TextSearchState()
          FindInPathProvider(
            pluginScope,
            replace,
            listOf(caseSensitiveOption, wordsOption, regexOption),
            MutableStateCell(mutableStateOf(createTextInputData(saved.path))),
            MutableStateCell(mutableStateOf(createTextInputData(saved.mask))),
            MutableStateCell(mutableStateOf(createTextInputData(saved.replacement))),
            MutableStateCell(mutableStateOf(0)),
          )
        }
      }
    }
  }
}

/** The occurrences as rows "line text … file:line"; Enter (or a double click) opens the file at the occurrence. */
@Composable
private fun FocusTargetScope.findInPathList(result: FindInPathResults,
                                            listState: StateCell<ListState>,
                                            onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
                                            modifier: Modifier) {
  val pluginScope = LocalPluginScope.current
  val items = result.items
  // The short paths are computed again only when the result changes.
  val itemContent = FindInPathProviderResultContentClosure2x1x4(remember(result) { shortPaths(items) })
  // The renderer runs after listModel returns, so it sees the finished model through this var and
  // can pass it to onRenderLastItem.
  var model: ListModel<FindInPathItem>? = null
  model = listModel(
    itemCount = items.size,
    listState = listState,
    options = gotoPanelListViewOptions,
    keyInfo = { item: FindInPathItem -> ListItemKeyInfo(item, onConfirm = { openOccurrence(pluginScope, item) }) },
    renderer = { index ->
      ListItem(items[index]) { context, opts ->
        itemContent(context, items[index], opts)
        // Only drawing the last row reports back, which tells the caller that the end of the list
        // was rendered.
        if (index == items.lastIndex) model?.let { onRenderLastItem(it, it.actions) }
      }
    },
  )
  InnerList(model, modifier)
}

/** Opens the file of [item] in an editor, the caret at the occurrence, and closes the go-to panel. */
internal fun openOccurrence(pluginScope: PluginScope, item: FindInPathItem) {
  // The file is opened first, and only then are the panels closed, in a change of the same saga.
  pluginScope.saga {
    val match = item.match
    // The column is the offset from the start of the line: a match at offset 130 on a line
    // starting at 120 lands at column 10.
    navigate(item.fileAddress,
             NavigationCaretPosition.LineColumn(match.lineNumber.toLong(), (match.startOffset - match.lineStartOffset)),
             ShowOpts(requestFocus = true))
    change { closeGotoPanels() }
  }
}

/** Keeps the filters and replacement of Find in Files for its next opening. */
internal fun ChangeScope.saveTextSearchState(state: TextSearchState) {
  // Creates the entity with this state when none is found. Otherwise it is written only when the
  // state differs, so repeating a search with the same filters writes nothing.
  val entity = TextSearchEntity.singleOrNull() ?: new(TextSearchEntity) { it[TextSearchEntity.StateAttr] = state }
  if (entity.state != state) entity[TextSearchEntity.StateAttr] = state
}

/**
 * The replacement input, padded like the filters row and shown only in replace mode.
 */
private fun NoriaContext.replacementField(replacement: StateCell<TextInputData>) {
  val model = textInputModel(replacement)
  composable {
    Box(Modifier.padding(start = GotoPanelPadding, end = GotoPanelPadding)) {
      noriaContext().TextInput(model, Modifier.fillMaxWidth(), placeholder = "Replace with")
    }
  }
}

/**
 * The occurrence's file as a Path, built from the path string of its descriptor's address.
 */
internal val FindInPathItem.filePath: Path get() = Path.of(match.fileDescriptor.address.path.path)
