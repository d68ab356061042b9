package fleet.frontend.places

import andel.text.Text
import andel.text.TextRange
import andel.text.textLines
import fleet.api.DetectedCharset
import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.occurrences
import fleet.frontend.workspace.readFile
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlin.io.path.isDirectory
import kotlin.io.path.isHidden
import kotlin.io.path.isRegularFile
import kotlin.io.path.name

/** One occurrence of a text search in a file, with the line it is on. */
data class FindInPathItem(val match: Match, val presentation: Presentation) {
  /**
   * The occurrence: its line ([lineNumber] 0-based, its text [linePreview] with the occurrence at
   * [linePreviewMatchStart, linePreviewMatchEnd)) and its offsets in the file's text.
   */
  data class Match(
    val fileDescriptor: FileDescriptor,
    val lineNumber: Int,
    val linePreview: String,
    val linePreviewMatchStart: Int,
    val linePreviewMatchEnd: Int,
    val startOffset: Long,
    val endOffset: Long,
    /** Offset of the start of the occurrence's line in the file's text. */
    val lineStartOffset: Long,
    val matchedText: String,
  )

  /** How a row shows the file; offsets of a preview computed on UTF-8 bytes need patching to characters. */
  data class Presentation(val fileName: String, val requiresOffsetsPatching: Boolean = false)
}

val FindInPathItem.Match.textRange: TextRange get() = TextRange(startOffset, endOffset)

val FindInPathItem.fileAddress: FileAddress get() = match.fileDescriptor.address

/** Which files a search in files reads: those under [path] (the whole folder when blank) whose names fit [mask]. */
data class FindInPathScope(val root: Path, val path: String = "", val mask: String = "")

/**
 * 4 MiB, 4,194,304 bytes; larger files are not searched.
 */
private const val MAX_FILE_SIZE = 4L * 1024 * 1024
/**
 * Preview width in characters.
 */
private const val MAX_PREVIEW = 200
private val skippedDirectories = setOf(".git", ".idea", ".fleet", "node_modules", "target", "build", "out", ".gradle")

/** The files of [scope], sorted by path; hidden files, build output and big files are left out. */
fun filesToSearch(scope: FindInPathScope): List<Path> {
  // A blank path searches the whole root. normalize() folds "." and ".." segments of the resolved
  // path.
  val base = scope.path.trim().takeIf { it.isNotEmpty() }?.let { scope.root.resolve(it).normalize() } ?: scope.root
  // Comma-separated masks. One without * or ? matches as a substring: "kt" becomes "*kt*", "*.kt"
  // stays as it is. No masks: all files.
  val masks = scope.mask.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { mask ->
    FileSystems.getDefault().getPathMatcher("glob:${if (mask.contains('*') || mask.contains('?')) mask else "*$mask*"}")
  }
  // A path naming one file is returned without the mask, size and hidden checks.
  if (base.isRegularFile()) return listOf(base)
  if (!base.isDirectory()) return emptyList()
  val result = ArrayList<Path>()
  // a folder that cannot be read, or is gone when the walk comes to it, is left out
  Files.walkFileTree(base, object : SimpleFileVisitor<Path>() {
    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
      // Relative to root, not base: any segment under root that is a skipped folder or starts with
      // "." excludes the file, the file's own name included. Skipped folders are still walked.
      val relative = scope.root.relativize(file)
      if (file.isRegularFile() &&
          relative.none { it.name in skippedDirectories || it.name.startsWith(".") } &&
          runCatching { !file.isHidden() && Files.size(file) <= MAX_FILE_SIZE }.getOrDefault(false) &&
          (masks.isEmpty() || masks.any { it.matches(file.fileName) })) result.add(file)
      return FileVisitResult.CONTINUE
    }

    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult = FileVisitResult.CONTINUE
  })
  // Sorted by path string, e.g. "src/b.kt" before "src/sub/a.kt".
  return result.sortedBy { it.toString() }
}

fun fileAddressOf(path: Path): FileAddress =
  FileAddress("local", ProtocolPath.ofOrNull(path.toAbsolutePath(), Os.local()) ?: ProtocolPath(path.toAbsolutePath().toString()))

/**
 * The occurrences of [query] in the files of [scope], file by file, at most [limit]; [openTexts] gives the text of
 * files open in the front end (with their unsaved changes), the other files are read from disk.
 */
suspend fun findInPath(scope: FindInPathScope,
                       query: TextSearchQuery,
                       limit: Int,
                       openTexts: Map<FileAddress, Text> = emptyMap()): List<FindInPathItem> {
  // An empty query finds nothing.
  if (query.text.isEmpty()) return emptyList()
  val items = ArrayList<FindInPathItem>()
  for (file in filesToSearch(scope)) {
    // Cancellation is checked once per file.
    currentCoroutineContext().ensureActive()
    val address = fileAddressOf(file)
    // An open file's text, unsaved changes included, wins over the disk. A file that fails to
    // load, or reads as binary, is skipped.
    val text = openTexts[address]
               ?: readFile(file).takeIf { it.loadError == null && it.charset != DetectedCharset.Binary }?.let { Text.fromString(it.text) }
               ?: continue
    val found = occurrences(text, query) ?: continue
    val descriptor = FileDescriptor(address)
    val presentation = FindInPathItem.Presentation(file.fileName.toString())
    val lines = text.view().textLines()
    for (occurrence in found.asIterable()) {
      // The line of the occurrence's start; an occurrence over several lines is cut at that line's
      // end.
      val line = lines.atCharOffset(occurrence.from)
      val lineText = line.text()
      val start = (occurrence.from - line.fromChar).toInt()
      val end = (minOf(occurrence.to, line.toChar) - line.fromChar).toInt()
      // The preview starts up to 100 characters before the match, is at least 200 long and reaches
      // the match's end. E.g. match 150..160 in a 500-character line: preview 50..250, match at
      // 100..110 in it.
      val cut = (start - MAX_PREVIEW / 2).coerceAtLeast(0)
      val preview = lineText.substring(cut, minOf(lineText.length, maxOf(end, cut + MAX_PREVIEW)))
      items.add(FindInPathItem(
        FindInPathItem.Match(descriptor, line.lineNumber.toInt(), preview, start - cut, end - cut,
                             occurrence.from, occurrence.to, line.fromChar, text.view().string(occurrence.from, occurrence.to)),
        presentation,
      ))
      // Checked after adding, so the limit is reached exactly and at most one item comes from a
      // non-positive limit.
      if (items.size >= limit) return items
    }
  }
  return items
}
