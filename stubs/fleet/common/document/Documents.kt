// Stand-in for fleet.common.document's documents: a document's text (an andel Text) lives in the DB; the document of
// a file knows how the file was read (charset, line ending) and what was last written to it; a scratch is a document
// of no file. An edit of a document changes its text, the carets of its editors and its anchors in one transaction
// and is recorded in the document's undo history.
package fleet.common.document

import andel.editor.Caret
import andel.editor.Document
import andel.editor.MutableDocument
import andel.operation.Operation
import andel.operation.compose
import andel.text.LineEnding
import andel.text.Text
import andel.text.replaceOperation
import andel.text.textLines
import andel.undo.UndoEntry
import andel.undo.UndoHistory
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentChangeScope
import com.jetbrains.rhizomedb.currentQuery
import fleet.api.DetectedCharset
import fleet.api.FileAddress
import fleet.api.IOError
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType

/** A text document. */
open class DocumentEntity(override val eid: Int) : Entity, Document {
  override val text: Text get() = currentQuery().value(eid, textAttr) as Text? ?: Text.EMPTY
  val writable: Boolean get() = currentQuery().value(eid, writableAttr) as Boolean? ?: true
  val undoHistory: UndoHistory get() = currentQuery().value(eid, undoHistoryAttr) as UndoHistory? ?: UndoHistory.EMPTY

  /** Replaces [from, to) with [text], in the transaction in force; recorded for undo, the editors' carets follow. */
  fun replace(from: Long, to: Long, text: String) {
    val scope = currentChangeScope()
    val document = DbMutableDocument(scope, this)
    document.edit(document.text.view().replaceOperation(from, to, text))
    val carets = editors.firstOrNull()?.multiCaretEntity?.multiCaret?.carets ?: listOf(Caret(from))
    document.commit(recordUndo = true, caretsBefore = carets)
  }

  override fun equals(other: Any?): Boolean = other is DocumentEntity && other.eid == eid
  override fun hashCode(): Int = eid
  override fun toString(): String = "DocumentEntity($eid)"

  companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity) {
    val textAttr = optionalTransient<Text>("text")
    val writableAttr = optionalTransient<Boolean>("writable")
    val languageIdAttr = optionalTransient<LanguageId>("languageId")
    val mediaTypeAttr = optionalTransient<MediaType>("mediaType")
    val undoHistoryAttr = optionalTransient<UndoHistory>("undoHistory")
  }
}

/** The document of a file: its text, how the file was read, and the text last read from or written to the file. */
class DocumentFileEntity(eid: Int) : DocumentEntity(eid) {
  val fileAddress: FileAddress by fileAddressAttr
  /** The text (with '\n' line breaks) the file has on disk as far as this front end knows. */
  val savedText: String? by savedTextAttr
  /** A change the file got on disk while the document had changes of its own. */
  val conflict: String? by conflictAttr
  val readCharset: DetectedCharset? by readCharsetAttr
  /** The line ending the file uses on disk; the document's text always has '\n'. */
  val lineSeparator: LineEnding? by lineSeparatorAttr
  /** Why the file could not be read or written last. */
  val loadError: IOError? by loadErrorAttr

  /** Whether the document has changes that the file does not have. */
  fun isDirty(): Boolean = savedText != null && savedText != text.toString()

  override fun toString(): String = "DocumentFileEntity($eid)"

  companion object : EntityType<DocumentFileEntity>(DocumentFileEntity::class, ::DocumentFileEntity) {
    val fileAddressAttr = requiredTransient<FileAddress>("fileAddress")
    val savedTextAttr = optionalTransient<String>("savedText")
    val conflictAttr = optionalTransient<String>("conflict")
    val readCharsetAttr = optionalTransient<DetectedCharset>("readCharset")
    val lineSeparatorAttr = optionalTransient<LineEnding>("lineSeparator")
    val loadErrorAttr = optionalTransient<IOError>("loadError")
  }
}

/** A scratch: a document that belongs to no file, with a title. */
data class ScratchDocumentEntity(override val eid: Int) : Entity {
  val title: String by titleAttr
  val document: DocumentEntity by documentAttr
  /** Names the scratch in the locations of its views. */
  val uid: String get() = currentQuery().value(eid, uidAttr) as String? ?: "$eid"

  companion object : EntityType<ScratchDocumentEntity>(ScratchDocumentEntity::class, ::ScratchDocumentEntity) {
    val titleAttr = requiredTransient<String>("title")
    val documentAttr = requiredRef<DocumentEntity>("document")
    val uidAttr = optionalTransient<String>("uid")
  }
}

/** An entity that belongs to a document (markup, popups…); [documentAttr] is its document. */
interface DocumentComponentEntity : Entity {
  val document: DocumentEntity get() = currentQuery().value(eid, documentAttr) as DocumentEntity

  companion object {
    val documentAttr: com.jetbrains.rhizomedb.Attribute<DocumentEntity> =
      com.jetbrains.rhizomedb.Attribute("fleet.common.document.DocumentComponentEntity/document", required = true, ref = true)
  }
}

/** A place in a document's text that moves with the edits before it. */
data class AnchorEntity(override val eid: Int) : Entity {
  val document: DocumentEntity by documentAttr
  val offset: Long by offsetAttr

  companion object : EntityType<AnchorEntity>(AnchorEntity::class, ::AnchorEntity) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val offsetAttr = requiredTransient<Long>("offset")
  }
}

/** An anchor at [offset] of [document], made in the transaction in force. */
fun createAnchor(document: DocumentEntity, offset: Long): AnchorEntity = currentChangeScope().new(AnchorEntity) {
  it[AnchorEntity.documentAttr] = document
  it[AnchorEntity.offsetAttr] = offset.coerceIn(0, document.text.charCount)
}

/** The 0-based line the anchor is on. */
fun AnchorEntity.getLine(): Long = document.text.view().textLines().offsetToLineNumber(offset)

val DocumentEntity.languageId: LanguageId? get() = currentQuery().value(eid, DocumentEntity.languageIdAttr) as LanguageId?
val DocumentEntity.mediaType: MediaType? get() = currentQuery().value(eid, DocumentEntity.mediaTypeAttr) as MediaType?
val DocumentEntity.documentFileEntity: DocumentFileEntity? @JvmName("documentFileEntityOf") get() = this as? DocumentFileEntity
val DocumentEntity.locationFileAddress: FileAddress? get() = documentFileEntity?.fileAddress
val DocumentEntity.scratch: ScratchDocumentEntity? get() = ScratchDocumentEntity.all().firstOrNull { it.document == this }
val DocumentEntity.editors: List<EditorEntity> get() = EditorEntity.all().filter { it.document == this }

fun getDocumentFileEntity(document: DocumentEntity): DocumentFileEntity? = document.documentFileEntity

/** The document of the file at [fileAddress], if one is open. */
fun lookupDocument(fileAddress: FileAddress): DocumentFileEntity? =
  DocumentFileEntity.all().firstOrNull { it.fileAddress == fileAddress }

/**
 * A document being edited in a transaction: [edit] applies operations to [text]; [commit] writes the text, moves the
 * carets of the document's editors (but [actingEditor]'s, which the edit sets itself) and its anchors through the
 * edits, and keeps [undoHistory].
 */
class DbMutableDocument(val scope: ChangeScope, val entity: DocumentEntity) : MutableDocument {
  override var text: Text = entity.text
    private set
  var undoHistory: UndoHistory = entity.undoHistory
  private val operations = ArrayList<Operation>()
  val changed: Boolean get() = operations.isNotEmpty()

  override fun edit(operation: Operation) {
    if (operation.isIdentity() || !entity.writable) return
    text = text.edit(operation)
    operations.add(operation)
  }

  /** Writes the edits; with [recordUndo], they are one undo step that restores [caretsBefore]. */
  fun commit(actingEditor: EditorEntity? = null, recordUndo: Boolean = false, caretsBefore: List<Caret> = emptyList()) = with(scope) {
    if (operations.isNotEmpty()) {
      entity[DocumentEntity.textAttr] = text
      val length = text.charCount
      fun transform(offset: Long): Long = operations.fold(offset) { o, op -> op.transformOffset(o) }.coerceIn(0, length)
      for (editor in entity.editors) {
        if (editor == actingEditor) continue
        val carets = editor.multiCaretEntity
        val mc = carets.multiCaret
        carets[MultiCaretEntity.multiCaretAttr] = mc.withCarets(mc.carets.map {
          Caret(transform(it.offset), transform(it.selectionStart), transform(it.selectionEnd))
        }, mc.multiCaretData.primaryCaretIndex)
      }
      for (anchor in AnchorEntity.all()) {
        if (anchor.document == entity) anchor[AnchorEntity.offsetAttr] = transform(anchor.offset)
      }
      if (recordUndo) {
        val op = operations.reduce { a, b -> a.compose(b) }
        undoHistory = undoHistory.record(UndoEntry(op, caretsBefore, caretsBefore.map {
          Caret(transform(it.offset), transform(it.selectionStart), transform(it.selectionEnd))
        }))
      }
    }
    if (undoHistory != entity.undoHistory) entity[DocumentEntity.undoHistoryAttr] = undoHistory
    if (operations.isNotEmpty()) documentTextListeners.forEach { it(scope, entity) }
  }
}

/** Called in the transaction of each change of a document's text, after it (e.g. to lay the editors' lines out again). */
val documentTextListeners: MutableList<(ChangeScope, DocumentEntity) -> Unit> = java.util.concurrent.CopyOnWriteArrayList()

/** A new document with [text] (its line breaks normalized to '\n'). */
fun ChangeScope.createDocument(text: String, writable: Boolean = true, languageId: LanguageId? = null, mediaType: MediaType? = null): DocumentEntity =
  new(DocumentEntity) {
    it[DocumentEntity.textAttr] = Text.fromString(LineEnding.normalize(text))
    it[DocumentEntity.writableAttr] = writable
    it[DocumentEntity.languageIdAttr] = languageId
    it[DocumentEntity.mediaTypeAttr] = mediaType
  }
