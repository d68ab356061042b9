/*
 * Builds the Go to File tab. splitFileQuery strips an optional :line[:column] suffix, and the rest
 * becomes a GotoMatcher. FileProvider.search then emits one GotoFileResult on the IO dispatcher:
 * the matching recent files, a separator, and matching files walked from the workspace root.
 * fileList shows that result as a list with preview, keyed by file address or document id, with
 * the cursor on the first row that is not the active file. fileListCell draws a file row and
 * highlights the folder only when the query has a slash. RecentFilesOnly in the action context
 * turns off the workspace walk.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import andel.text.TextRange
import fleet.api.FileAddress
import fleet.api.Location
import fleet.api.ProtocolPath
import fleet.common.currentWorkspace
import fleet.common.fs.relativePath
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.fsd.fileIcon
import fleet.util.UID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import noria.NoriaContext
import noria.ReadScope
import noria.composable
import noria.noriaContext
import noria.StateCell
import noria.model.ActionContext
import noria.model.DataKey
import noria.model.Trigger
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.name

/** A row of Go to File: a file, a document of no file, or the line between the recent files and the others. */
sealed class GotoFileItem {
  /**
   * offset goes into Location.File, so null means no stored position. isActive marks the open
   * file, which fileList passes over for the first cursor.
   */
  data class FileItem(
    val fileName: String,
    val fileAddress: FileAddress,
    val relativePath: String,
    val offset: Long?,
    val isActive: Boolean,
  ) : GotoFileItem()

  /**
   * A document without a file: its location is Location.Unknown and its row is keyed by
   * documentId.
   */
  data class Document(val documentId: UID, val title: String, val isActive: Boolean) : GotoFileItem() {
    val fileName: String get() = title
  }

  /**
   * A single object that is its own list key. fileList never lets it be selected.
   */
  data object Separator : GotoFileItem()

  fun fileName(): String = when (this) {
    is FileItem -> fileName
    is Document -> fileName
    Separator -> ""
  }

  /** Where choosing the row goes: the file (at the offset it was left at). */
  fun location(): Location = when (this) {
    is FileItem -> Location.File(fileAddress, offset)
    else -> Location.Unknown
  }

  /**
   * Keys stay unique within a result because search drops workspace files whose address is already
   * among the recents.
   */
  internal fun key(): Any = when (this) {
    is FileItem -> fileAddress
    is Document -> documentId
    Separator -> Separator
  }
}

/** The rows for [query]: the recent files first; [line] (1-based) is the line asked with `name:line`. */
class GotoFileResult(
  val query: String,
  val matcher: GotoMatcher,
  val items: List<GotoFileItem>,
  val line: Long?,
  val column: Long?,
)

private val nameWithLine = Regex("^(.*?):(\\d+)(?::(\\d+))?$")
private val skippedFolders = setOf("node_modules")

/** [query] without its `:line[:column]` suffix, and the line and column it asks. */
internal fun splitFileQuery(query: String): Triple<String, Long?, Long?> {
  /**
   * Without a match, the whole trimmed query is the name. Matching also uses the trimmed text, so
   * " Main.kt:3 " still splits.
   */
  val match = nameWithLine.matchEntire(query.trim()) ?: return Triple(query.trim(), null, null)
  /**
   * toLongOrNull gives null rather than throwing when the digits overflow a Long. A missing column
   * group is the empty string, so its column is null.
   */
  return Triple(match.groupValues[1], match.groupValues[2].toLongOrNull(), match.groupValues[3].toLongOrNull())
}

/** The files under the workspace's root, hidden folders left out; at most [max]. */
internal fun workspaceFiles(max: Int): List<GotoFileItem.FileItem> {
  // Returns an empty list when there is no workspace.
  val root = currentWorkspace()?.root ?: return emptyList()
  val files = ArrayList<Path>()
  fun walk(dir: Path) {
    // Children are sorted, so the walk order, and with it which files fit under the cap, is the
    // same each time. A folder that cannot be listed yields no children instead of failing the
    // search.
    val children = runCatching { Files.list(dir).use { s -> s.sorted().toList() } }.getOrDefault(emptyList())
    // A folder's own files are taken before its subfolders, so shallow files fill the cap before
    // deep ones.
    val (folders, plain) = children.partition { it.isDirectory() }
    for (file in plain) {
      // The cap is checked before each add, so at most max files are collected. return leaves only
      // this folder, and every caller's loop checks the cap again.
      if (files.size >= max) return
      if (Files.isRegularFile(file)) files.add(file)
    }
    for (folder in folders) {
      if (files.size >= max) return
      // Folders whose names start with a dot, and node_modules, are skipped with everything inside
      // them.
      if (folder.name.startsWith(".") || folder.name in skippedFolders) continue
      walk(folder)
    }
  }
  walk(root)
  // Paths become local addresses with forward slashes, so Windows paths work with the '/' checks
  // in search and fileListCell.
  return files.map { path ->
    val address = FileAddress("local", ProtocolPath(path.toAbsolutePath().toString().replace('\\', '/')))
    GotoFileItem.FileItem(path.name, address, address.relativePath(false), null, false)
  }
}

private const val maxListedFiles = 20000

/** Set (true) in the action context of Recent Files: Go to File lists only the recent files. */
val RecentFilesOnly: DataKey<Boolean> = DataKey("goto-file/recent-only")

/** Go to File: the folder's files, recent ones first; `name:line` opens the file at the line. */
object GotoFileProvider : GotoProviderFactory<GotoFileResult> {
  override val name: String get() = "Files"
  override val plaqueText: String? get() = "Go to File"
  override val trigger: Trigger? get() = GotoPanelActionIds.ShowGotoFilePanel
  override val useSelectionForInitialQuery: Boolean get() = true
  override val reuseQueryFromOtherProviders: Boolean get() = false
  override val ReadScope.placeholderText: String get() = "Search files (name:line)"

  // Recent Files opens this same factory with RecentFilesOnly set. A missing key counts as false.
  @Composable
  override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoFileResult> =
    FileProvider(actionContext[RecentFilesOnly] == true)

  private class FileProvider(val recentOnly: Boolean) : GotoProvider<GotoFileResult> {
    override val showTogglePreview: Boolean get() = true

    // Recent files come from getRecentFiles(matcher). Workspace files already among the recents
    // are dropped by address. The rest are kept when the file name matches, or when the name query
    // has a slash and the relative path matches. With a non-empty name they are sorted best degree
    // first, then cut to what the limit leaves after the recents, never below zero: limit 100 with
    // 30 recents keeps 70.
    override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<GotoFileResult> = flow {
      val (name, line, column) = splitFileQuery(queryText)
      val matcher = GotoMatcher(name)
      val recents = getRecentFiles(matcher)
      val recentKeys = recents.map { it.key() }.toSet()
      val others = if (recentOnly) emptyList() else workspaceFiles(maxListedFiles)
        .filter { it.fileAddress !in recentKeys }
        .filter { matcher.matches(fileName = it.fileName) || ('/' in name && matcher.matches(it.relativePath)) }
        .let { files -> if (name.isEmpty()) files else files.sortedByDescending { matcher.matchingDegree(fileName = it.fileName) } }
        .take(maxOf(limit - recents.size, 0))
      // A separator goes in only when both groups are non-empty, so the list never starts or ends
      // with one.
      val items = when {
        recents.isEmpty() -> others
        others.isEmpty() -> recents
        else -> recents + GotoFileItem.Separator + others
      }
      emit(GotoFileResult(queryText, matcher, items, line, column))
    }.flowOn(Dispatchers.IO)

    @Composable
    override fun FocusTargetScope.resultContent(
      result: GotoFileResult,
      options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
      onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
    ) {
      fileList(result, onRenderLastItem)
    }
  }
}

/** The rows of [result] with the preview of the selected file; the active file is not preselected. */
@Composable
internal fun FocusTargetScope.fileList(result: GotoFileResult, onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit) {
  // An empty result shows a hint label instead of a list.
  if (result.items.isEmpty()) {
    gotoPanelHintLabel("No files found")
    return
  }
  val selectable = result.items.filter { it !is GotoFileItem.Separator }
  // The cursor starts on the first selectable row that is not active, so with the current file
  // first, the next one is chosen. For recents [current, B] it lands on B. If every row is active,
  // the first row is used.
  val initial = selectable.firstOrNull { !(it is GotoFileItem.FileItem && it.isActive || it is GotoFileItem.Document && it.isActive) }
                ?: selectable.firstOrNull()
  InnerListWithPreview(
    stateScope = result.query,
    items = result.items,
    keyFn = { item -> item.key() },
    itemContent = GotoFileFileListClosure1x1x3(result.matcher),
    selectableFn = { item -> item !is GotoFileItem.Separator },
    initialCursorKey = initial?.key(),
    onRenderLastItem = onRenderLastItem,
    navFn = GotoFileFileListClosure1x1x6(result),
  )
}

/** A file row: its icon, its name as matched, and its path. */
@Composable
fun NoriaContext.fileListCell(item: GotoFileItem.FileItem, opts: ListItemOpts, matcher: GotoMatcher) {
  // Adapts GotoMatcher to TextMatching, so buildStringWithMatcher highlights the same ranges that
  // match returns.
  val textMatcher = matcher.toMatcher()
  gotoPanelListCell(opts) { colors ->
    Icon(fileIcon(item.fileName))
    Spacer(Modifier.width(4.dp))
    UiText(buildStringWithMatcher(item.fileName, matcher = textMatcher, color = colors.text), style = TextStyleKeys.default, trim = Trim.Middle)
    Spacer(Modifier.width(8.dp))
    // The folder is the relative path before its last slash, or empty for a file at the root.
    val folder = item.relativePath.substringBeforeLast('/', "")
    // The folder is highlighted only when the query has a slash, as in search, which compares
    // relative paths only then. Match ranges become Long text ranges.
    val fragments = if ('/' !in matcher.query) emptyList() else textMatcher.match(folder).orEmpty().map { TextRange(it.start.toLong(), it.end.toLong()) }
    GotoFileFileListCellClosure1x2(item, colors, fragments, folder).invoke(noriaContext())
  }
}

/** A row of a document of no file: its title as matched. */
@Composable
fun NoriaContext.fileListCell(item: GotoFileItem.Document, opts: ListItemOpts, matcher: GotoMatcher) {
  // Shows the title only, indented as if it had an icon.
  gotoPanelListCell(item.title, listItemOpts = opts, indentItemWithoutIcon = true)
}

/** For callers that pass the context first. */
internal fun fileListCell(context: NoriaContext, item: GotoFileItem.FileItem, opts: ListItemOpts, matcher: GotoMatcher) =
  context.composable { noriaContext().fileListCell(item, opts, matcher) }

internal fun fileListCell(context: NoriaContext, item: GotoFileItem.Document, opts: ListItemOpts, matcher: GotoMatcher) =
  context.composable { noriaContext().fileListCell(item, opts, matcher) }

internal fun gotoPanelResultListSeparator(context: NoriaContext) = context.composable { noriaContext().gotoPanelResultListSeparator() }
