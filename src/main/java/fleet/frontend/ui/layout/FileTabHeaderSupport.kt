package fleet.frontend.ui.layout

import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.VcsStatus
import fleet.util.UID
import noria.model.DataKey
import noria.model.ThemeKey
import java.util.concurrent.ConcurrentHashMap

/** The file of a file tab, in the action context of what is in the tab. */
val FileAddressDataKey: DataKey<FileAddress> = DataKey("fileAddress")

/** What version control last said of a file; the version control integration keeps these up to date. */
data class FileVcsStatusEntity(override val eid: Int) : Entity {
  val fileAddress: FileAddress by fileAddressAttr
  val status: VcsStatus by statusAttr

  companion object : EntityType<FileVcsStatusEntity>(FileVcsStatusEntity::class, ::FileVcsStatusEntity) {
    val fileAddressAttr = requiredTransient<FileAddress>("fileAddress")
    val statusAttr = requiredTransient<VcsStatus>("status")
  }
}

/** The version control status of [fileAddress]; [VcsStatus.Unknown] while version control has said nothing of it. */
fun vcsStatusOf(fileAddress: FileAddress): VcsStatus =
  FileVcsStatusEntity.all().firstOrNull { it.fileAddress == fileAddress }?.status ?: VcsStatus.Unknown

/** The tabs that have each file open, by the token each tab registered with. */
private val openedFiles = ConcurrentHashMap<UID, FileAddress>()

/** The files open in tabs. */
fun openedFiles(): Set<FileAddress> = openedFiles.values.toSet()

/** Registers a tab that has this file open. */
class OpenedFileRegistration(private val fileAddress: FileAddress) {
  suspend fun set(token: UID) {
    // Setting again with the same token replaces its file. A file open in two tabs stays listed
    // until both tokens are released.
    openedFiles[token] = fileAddress
  }
}

/**
 * Each read builds a new registration, and nothing is recorded until set is called.
 */
val FileAddress.data: OpenedFileRegistration get() = OpenedFileRegistration(this)

/** Ends the registration [token] made when a tab opened its file. */
suspend fun releaseOpenedFile(token: UID) {
  // Releasing an unknown or already released token does nothing.
  openedFiles.remove(token)
}

/** What went wrong with a document. */
sealed interface DocumentError {
  sealed interface Storage : DocumentError {
    /** The local history could not keep the document's last version. */
    data class LocalHistoryFailedToSave(val error: ErrorMessage) : Storage
  }
}

class ErrorMessage(private val text: String) {
  fun message(): String = text
}

/**
 * Optional and not a reference, so a document without errors has no value here and reads as an
 * empty list.
 */
private val DocumentErrorsAttr: Attribute<List<DocumentError>?> =
  Attribute("fleet.frontend.ui.layout.DocumentEntity/errors", required = false, ref = false)

/** The errors reported on this document. */
fun DocumentEntity.entityErrors(): List<DocumentError> = currentQuery().value(eid, DocumentErrorsAttr) as List<DocumentError>? ?: emptyList()

/** A reference to a document that outlives one snapshot. */
data class DocumentRef(val eid: Int)

/**
 * Only the eid is kept, so the ref is a plain value that outlives the snapshot.
 */
val DocumentEntity.entityRef: DocumentRef get() = DocumentRef(eid)

/** How many lines a document has. */
class DiffBuffer(lines: Int) {
  val lineCount: LineCount = LineCount(lines)
}

class LineCount(val value: Int?)

/** A document's text against a base text. */
class DocumentDiff(private val base: String, private val current: String) {
  /**
   * Counts the lines of the current text only, so an empty text counts as one line.
   */
  fun multiResolveBufferRepresentation(): DiffBuffer = DiffBuffer(current.lines().size)

  /** The lines added and deleted from the base to the current text (common prefix and suffix aside). */
  fun stats(): DiffStats {
    // Example: base a, b, c against current a, x, y, c gives start 1 and end 1, so 2 lines added
    // and 1 deleted.
    val a = base.lines()
    val b = current.lines()
    var start = 0
    // Skips the leading lines both texts share.
    while (start < a.size && start < b.size && a[start] == b[start]) start++
    var end = 0
    // Then the shared trailing lines, never reaching into the matched prefix, so no line is
    // counted twice.
    while (end < a.size - start && end < b.size - start && a[a.size - 1 - end] == b[b.size - 1 - end]) end++
    return DiffStats(added = b.size - start - end, deleted = a.size - start - end)
  }
}

data class DiffStats(val added: Int, val deleted: Int)

/** Whether a diff has changes beyond the base. */
class DiffSummary(private val changed: Boolean) {
  fun hasMore(): Boolean = changed
}

/** The base texts a document is compared with: its last version in the local history, or in version control. */
data class DocumentBaseEntity(override val eid: Int) : Entity {
  val document: DocumentEntity by documentAttr
  val kind: String by kindAttr
  val text: String by textAttr

  companion object : EntityType<DocumentBaseEntity>(DocumentBaseEntity::class, ::DocumentBaseEntity) {
    /**
     * The kind values that diffWith looks bases up by.
     */
    const val LOCAL_HISTORY = "localHistory"
    const val VCS = "vcs"
    val documentAttr = requiredRef<DocumentEntity>("document")
    val kindAttr = requiredTransient<String>("kind")
    val textAttr = requiredTransient<String>("text")
  }
}

/**
 * Null when the document has no base of this kind, and the first match is used if there are
 * several.
 */
private fun diffWith(ref: DocumentRef, kind: String): Pair<Pair<DocumentDiff, () -> DiffStats>, DiffSummary>? {
  val base = DocumentBaseEntity.all().firstOrNull { it.document.eid == ref.eid && it.kind == kind } ?: return null
  val diff = DocumentDiff(base.text, base.document.text.string)
  // The summary compares the whole texts now, while the stats are computed only when the returned
  // function is called.
  return (diff to diff::stats) to DiffSummary(base.text != base.document.text.string)
}

object LocalHistoryDiffViewModel {
  fun diffWithLocalHistory(ref: DocumentRef) = diffWith(ref, DocumentBaseEntity.LOCAL_HISTORY)
}

object VcsDiffViewModel {
  fun diffWithVcs(ref: DocumentRef) = diffWith(ref, DocumentBaseEntity.VCS)
}

object FleetIcons {
  val Alert_diamond: ThemeKey<String> = ThemeKey("icon.alertDiamond", "alert")
}

/** The colour of the text and icons of the component around. */
val LocalContentColor: ProvidableCompositionLocal<Color> = compositionLocalOf { Color(0xFFDFE1E5) }

/** One line of UI text. */
@Composable
fun Text(
  text: String,
  modifier: Modifier = Modifier,
  color: Color = LocalContentColor.current,
  textDecoration: TextDecoration? = null,
  fontStyle: FontStyle? = null,
  maxLines: Int = Int.MAX_VALUE,
  overflow: TextOverflow = TextOverflow.Clip,
) = BasicText(text, modifier, TextStyle(color = color, fontSize = 13.sp, fontStyle = fontStyle, textDecoration = textDecoration), maxLines = maxLines, overflow = overflow)

/** [content] in a row, with [text] in a tooltip while the pointer rests on it. */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun Tooltip(text: String, content: @Composable () -> Unit) {
  TooltipArea(tooltip = {
    Box(Modifier.clip(RoundedCornerShape(4.dp)).background(LocalTheme.current[ThemeKeys.tooltipBackground]).padding(horizontal = 8.dp, vertical = 4.dp)) {
      Text(text)
    }
  }) {
    Row(verticalAlignment = Alignment.CenterVertically) { content() }
  }
}

/** A space between two texts. */
@Composable
fun WithSpace() = Spacer(Modifier.width(4.dp))

/** The icon [key] at [size], in [tint]. */
@Composable
fun Icon(key: ThemeKey<String>, modifier: Modifier = Modifier, size: Dp = 16.dp, tint: Color = Color.Unspecified) =
  fleet.compose.theme.components.Icon(key, DpSize(size, size), modifier, tint)
