package fleet.frontend.workspace

import andel.text.LineEnding
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.asOf
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import fleet.api.DetectedCharset
import fleet.api.FileAddress
import fleet.api.IOError
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.lookupDocument
import fleet.common.language.detectMediaType
import fleet.frontend.language.languageByFileName
import fleet.kernel.Change
import fleet.kernel.Transactor
import fleet.kernel.plugins.ContributionScope
import fleet.util.logging.logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

private val log = logger("fleet.frontend.workspace.FileDocuments")

/** A file as read: its text with '\n' line breaks, how it was encoded, or why it could not be read. */
class FileContent(
  val text: String,
  val charset: DetectedCharset?,
  val lineSeparator: LineEnding?,
  val loadError: IOError?,
  val writable: Boolean,
)

/** Reads [path]: UTF-8 when its bytes are UTF-8, else ISO-8859-1; a file with NUL bytes is binary and read-only. */
fun readFile(path: Path): FileContent = try {
  // The whole file is read into memory; an IOException here gives the empty, errored content
  // below.
  val bytes = Files.readAllBytes(path)
  // A single NUL byte anywhere marks the file binary, even when it decodes as UTF-8.
  val binary = bytes.any { it == 0.toByte() }
  // REPORT makes bad bytes throw instead of becoming U+FFFD, so the fallback below can catch them.
  val decoder = Charsets.UTF_8.newDecoder()
    .onMalformedInput(CodingErrorAction.REPORT)
    .onUnmappableCharacter(CodingErrorAction.REPORT)
  val (string, charset) = try {
    decoder.decode(ByteBuffer.wrap(bytes)).toString() to DetectedCharset.Charset("UTF-8")
  }
  catch (_: CharacterCodingException) {
    // ISO-8859-1 maps every byte to a char, so this decode cannot fail.
    String(bytes, Charsets.ISO_8859_1) to DetectedCharset.Unknown("ISO-8859-1")
  }
  // The line ending is detected on the raw string, before normalising. Binary files are never
  // writable.
  FileContent(LineEnding.normalize(string), if (binary) DetectedCharset.Binary else charset, LineEnding.detect(string), null,
              !binary && Files.isWritable(path))
}
catch (e: IOException) {
  // A missing file counts as writable, because writeFile creates it along with its directories.
  FileContent("", null, null, IOError.of(e), e is NoSuchFileException)
}

/** Writes [text] to [path] with the line ending and charset the file was read with. */
fun writeFile(path: Path, text: String, lineSeparator: LineEnding?, charset: DetectedCharset?) {
  // The text holds only '\n', so other endings are put back here. For example, CRLF turns "a\nb"
  // into "a\r\nb".
  val content = if (lineSeparator != null && lineSeparator != LineEnding.LF) text.replace("\n", lineSeparator.separator) else text
  // A binary or null charset is written as UTF-8.
  val cs = when (charset) {
    is DetectedCharset.Charset -> Charset.forName(charset.name)
    is DetectedCharset.Unknown -> Charset.forName(charset.fallbackCharset)
    else -> Charsets.UTF_8
  }
  // A path with no parent creates no directory.
  path.parent?.let { Files.createDirectories(it) }
  Files.write(path, content.toByteArray(cs))
}

/** The document of the file at [fileAddress]: the one open already, else one read from the file now. */
fun ChangeScope.fileDocument(fileAddress: FileAddress): DocumentFileEntity =
  lookupDocument(fileAddress) ?: run {
    // The file is read inside the change. A missing or unreadable file still yields a document,
    // with empty text and the load error set.
    val content = readFile(Path.of(fileAddress.path.path))
    new(DocumentFileEntity) {
      it[DocumentFileEntity.fileAddressAttr] = fileAddress
      it[DocumentEntity.textAttr] = Text.fromString(content.text)
      it[DocumentEntity.writableAttr] = content.writable
      it[DocumentEntity.languageIdAttr] = languageByFileName(fileAddress)?.languageId
      it[DocumentEntity.mediaTypeAttr] = detectMediaType(fileAddress).firstOrNull()
      // Saved text starts equal to the text read, so a fresh document is not unsaved.
      it[DocumentFileEntity.savedTextAttr] = content.text
      it[DocumentFileEntity.readCharsetAttr] = content.charset
      it[DocumentFileEntity.lineSeparatorAttr] = content.lineSeparator
      it[DocumentFileEntity.loadErrorAttr] = content.loadError
    }
  }

/**
 * The documents of files whose text [change] changed and whose file does not have that text yet, and those whose line
 * ending or charset it changed.
 */
private fun unsaved(change: Change): List<Triple<DocumentFileEntity, String, Pair<LineEnding?, DetectedCharset?>>> {
  // A change of line ending or charset alone must rewrite the file, even when the text is the
  // same.
  val formatAttrs = setOf(DocumentFileEntity.lineSeparatorAttr, DocumentFileEntity.readCharsetAttr)
  // Only entities that existed before this change count here; a document created in it sets these
  // attributes without needing a write.
  val reformatted = change.novelty.filter { it.added && it.attr in formatAttrs && change.dbBefore.asOf { entity(it.eid) != null } }.map { it.eid }
  // A document whose text and format both changed is listed once.
  val eids = (change.novelty.filter { it.added && it.attr == DocumentEntity.textAttr }.map { it.eid } + reformatted).distinct()
  if (eids.isEmpty()) return emptyList()
  return change.dbAfter.asOf {
    eids.mapNotNull { eid ->
      val document = entity(eid) as? DocumentFileEntity ?: return@mapNotNull null
      val text = document.text.toString()
      // Text equal to the saved text is skipped unless the document's format changed.
      if (text == document.savedText && eid !in reformatted) null else Triple(document, text, document.lineSeparator to document.readCharset)
    }
  }
}

private fun save(transactor: Transactor, change: Change) {
  for ((document, text, format) in unsaved(change)) {
    // The address is read in the snapshot after the change, because the entity may be gone by now.
    val address = change.dbAfter.asOf { document.fileAddress }
    val error = try {
      writeFile(Path.of(address.path.path), text, format.first, format.second)
      null
    }
    catch (e: IOException) {
      log.warn { "cannot write ${address.path}: $e" }
      IOError.of(e)
    }
    // The result is recorded in a new transaction. It is skipped when the document was deleted
    // meanwhile.
    transactor.changeSync {
      if (exists(document)) {
        // savedText advances only on success, so a failed write stays unsaved and is written again
        // on the next change.
        if (error == null) document[DocumentFileEntity.savedTextAttr] = text
        // A successful write clears any earlier error.
        document[DocumentFileEntity.loadErrorAttr] = error
      }
    }
  }
}

/** Writes the text of each document of a file back to the file after each change of it. */
fun ContributionScope.fileDocumentsSaving() {
  val scope = contributorScope
  // Writes run on the IO dispatcher, one change at a time, in log order.
  scope.launch(Dispatchers.IO) {
    val transactor = scope.transactor
    transactor.log.collect { change -> save(transactor, change) }
  }
}
