package fleet.frontend.navigation

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.api.Location
import fleet.common.document.DocumentEntity
import fleet.common.document.locationFileAddress
import fleet.common.document.scratch
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.moveCaretTo
import fleet.frontend.layout.ShowOpts
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.ViewLocation
import kotlinx.coroutines.Job
import kotlinx.serialization.KSerializer
import andel.text.textLines
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/** The view type id that file locations ([FileViewLocation]) are navigated with; their views are editors. */
val fileViewId: ViewTypeId = ViewTypeId("file")

/** A file, or a document of no file (a scratch, by its id), to navigate to. */
sealed interface FileNavigationLocation {
  data class File(val fileAddress: FileAddress) : FileNavigationLocation
  data class Scratch(val scratchId: String) : FileNavigationLocation
}

/** Where the navigation goes: the file or document, and where its carets go. */
data class FileViewLocation(
  val fileNavigationLocation: FileNavigationLocation,
  val fileCaretPositions: List<NavigationCaretPosition>? = null,
) {
  val caretPositions: List<NavigationCaretPosition>? get() = fileCaretPositions

  /**
   * Keeps the file or document and replaces only the carets.
   */
  fun copy(caretPositions: List<NavigationCaretPosition>?): FileViewLocation = FileViewLocation(fileNavigationLocation, caretPositions)

  val editorLocation: EditorLocation
    get() = when (val l = fileNavigationLocation) {
      is FileNavigationLocation.File -> EditorLocation(l.fileAddress)
      is FileNavigationLocation.Scratch -> EditorLocation(scratchId = l.scratchId)
    }
}

fun FileAddress.navigationLocation(): FileNavigationLocation = FileNavigationLocation.File(this)

fun DocumentEntity.navigationLocation(): FileNavigationLocation? =
  locationFileAddress?.let { FileNavigationLocation.File(it) } ?: scratch?.let { FileNavigationLocation.Scratch(it.uid) }

fun Location.toFileViewLocation(): FileViewLocation? = when (this) {
  is Location.File -> FileViewLocation(fileAddress.navigationLocation(), offset?.let { listOf(NavigationCaretPosition.Offset(it)) })
  is Location.Unknown -> null
}

/** Opens the editor of [location] as [opts] say, its caret where the location says. The view shown; none without a window. */
suspend fun ViewTypeId.navigate(location: FileViewLocation, opts: ShowOpts): ViewEntity<*>? = navigate(ViewLocation(this, location), opts, null)

/**
 * Shows [location] as [opts] say; a file location ([fileViewId]) opens its editor with the carets where it says. With
 * [ShowOpts.previewTabTarget], the view is made for a preview: it is in no tab, and whoever shows it deletes it.
 */
suspend fun navigate(location: ViewLocation, opts: ShowOpts, @Suppress("UNUSED_PARAMETER") job: Job?): ViewEntity<*>? = change {
  navigateTo(location, opts)
}

/** [navigate] in this transaction. */
fun ChangeScope.navigateTo(location: ViewLocation, opts: ShowOpts): ViewEntity<*>? {
  // Locations other than file ones go to the general overload, picked by the cast to Any.
  val fileLocation = location.location as? FileViewLocation ?: return navigateTo(location as Any, opts)
  // Only the first caret is placed.
  val caret = fileLocation.caretPositions?.firstOrNull()
  (fileLocation.fileNavigationLocation as? FileNavigationLocation.File)
    ?.let { dispatchFileNavigation(navigationParameters(it.fileAddress, fileLocation.caretPositions)) }
    ?.let { return if (opts.previewTabTarget != null) createView(it.location, it.typeId as ViewTypeId) else navigateTo(it as Any, opts) }
  // A preview view is put in no tab; its caret is placed now.
  if (opts.previewTabTarget != null) {
    val view = createView(fileLocation.editorLocation, editorViewTypeId)
    if (caret != null) moveCaret(view, caret)
    return view
  }
  return when (val l = fileLocation.fileNavigationLocation) {
    is FileNavigationLocation.File -> navigateTo(l.fileAddress, caret, opts)
    is FileNavigationLocation.Scratch ->
      navigateTo(ViewLocation(editorViewTypeId, fileLocation.editorLocation) as Any, opts)?.also { view -> if (caret != null) moveCaret(view, caret) }
  }
}

private fun ChangeScope.moveCaret(view: ViewEntity<*>, caret: NavigationCaretPosition) {
  // An editor that no longer exists leaves the caret untouched.
  val editor = view.editorLayouts().firstOrNull()?.editor?.takeIf { exists(it) } ?: return
  val offset = when (caret) {
    is NavigationCaretPosition.Offset -> caret.offset
    is NavigationCaretPosition.LineColumn -> editor.document.text.view().textLines().columnPositionToOffset(caret.line, caret.column)
  }
  // Clamped to the text: past the end goes to the end, below 0 to 0.
  moveCaretTo(editor, offset.coerceIn(0L, editor.document.text.charCount))
}

private fun navigationParameters(fileAddress: FileAddress, carets: List<NavigationCaretPosition>?) =
  NavigationParameters(NavigationParametersData(mapOf(NavigationParameters.fileAddressKey to fileAddress, EditorNavigationParameters.navigationCaretPositions to carets)))

/**
 * Opens the file of [parameters] in the view a file navigation dispatcher gives, else in its editor, with the carets
 * the parameters keep; with [ShowOpts.opensInNewTab] false, in no tab (the caller puts it in one).
 */
suspend fun navigate(parameters: NavigationParameters, opts: ShowOpts): ViewEntity<*>? = change {
  // Without a file address nothing opens.
  val fileAddress = parameters.fileAddress ?: return@change null
  val location = dispatchFileNavigation(parameters) ?: ViewLocation(editorViewTypeId, EditorLocation(fileAddress))
  // With no new tab, the view is made but not shown.
  val view = if (opts.opensInNewTab) navigateTo(location as Any, opts) else createView(location.location, location.typeId as ViewTypeId)
  // Only the first caret is placed; no view, no caret.
  parameters.data[EditorNavigationParameters.navigationCaretPositions]?.firstOrNull()?.let { caret -> view?.let { moveCaret(it, caret) } }
  view
}

/** Whether a file is binary, as its first bytes tell: [YES] with a NUL byte, [NO] as UTF-8 text, else [UNSURE]. */
enum class IsBinary { YES, NO, UNSURE }

/** What a file navigation dispatcher is told of the file: a directory, its size, whether it is binary. */
data class NavData(val isDirectory: Boolean, val fileSize: Long?, val isBinary: IsBinary)

/**
 * Keyed by the dispatcher's class, holding its ordinal with it.
 */
private val fileNavigationDispatchers = ConcurrentHashMap<Class<*>, Pair<Int, (NavigationParameters, NavData) -> ViewLocation?>>()

/**
 * [dispatcher] gives the view that shows a file navigated to, or null to leave it to the others: they are asked by
 * ascending [ordinal], and a file none takes opens in its editor.
 */
fun ContributionScope.fileNavigationDispatcher(ordinal: Int, dispatcher: (NavigationParameters, NavData) -> ViewLocation?) {
  /**
   * Registering a dispatcher of a class already present replaces the earlier one.
   */
  fileNavigationDispatchers[dispatcher.javaClass] = ordinal to dispatcher
}

/** The view that the first dispatcher to take the file of [parameters] gives for it; null: its editor. */
fun dispatchFileNavigation(parameters: NavigationParameters): ViewLocation? {
  // Without a file address no dispatcher is asked; the path is read on this machine's file system,
  // whatever the host id.
  val path = Path.of(parameters.fileAddress?.path?.path ?: return null)
  // Up to 8192 bytes; a file that cannot be read, such as a missing one or a directory, gives
  // null.
  val head = runCatching { Files.newInputStream(path).use { it.readNBytes(8192) } }.getOrNull()
  val isBinary = when {
    head == null -> IsBinary.UNSURE
    // A NUL byte anywhere in the head marks the file binary.
    head.any { it == 0.toByte() } -> IsBinary.YES
    // Decoding without end of input, so a multi-byte character cut at the 8192-byte boundary is
    // not an error; one char per byte is enough room.
    Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(head), CharBuffer.allocate(head.size), false).isError -> IsBinary.UNSURE
    else -> IsBinary.NO
  }
  // The size is null when it cannot be read.
  val data = NavData(Files.isDirectory(path), runCatching { Files.size(path) }.getOrNull(), isBinary)
  // Equal ordinals have no fixed order among themselves; the first non-null answer wins.
  return fileNavigationDispatchers.values.sortedBy { it.first }.firstNotNullOfOrNull { it.second(parameters, data) }
}

/** Sets up a view of [L] as it opens, in the transaction that opens it. */
fun interface ViewDefinition<L : Any> {
  fun open(view: ViewBuilder<L>)
}

/** Registers the view type [typeId], whose views of [L] (written with [location]) [renderer] sets up. */
inline fun <reified L : Any> ContributionScope.viewType(typeId: ViewTypeId, location: KSerializer<L>, renderer: ViewDefinition<L>) =
  viewType(typeId, location) { Open { renderer.open(this) } }
