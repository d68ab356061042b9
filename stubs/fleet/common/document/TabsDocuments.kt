// Stand-in for fleet.common.document as file tab headers read it: documents with their text, the documents of files
// (dirty while their text differs from the file's, in conflict when both changed) and scratch documents.
package fleet.common.document

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress

/** The text of a document. */
class DocumentText(val string: String) {
  val charCount: Long get() = string.length.toLong()
  override fun toString(): String = string
}

/** A text document. */
open class DocumentEntity(override val eid: Int) : Entity {
  val text: DocumentText get() = DocumentText(com.jetbrains.rhizomedb.currentQuery().value(eid, textAttr) as String? ?: "")

  override fun equals(other: Any?): Boolean = other is DocumentEntity && other.eid == eid
  override fun hashCode(): Int = eid

  companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity) {
    val textAttr = optionalTransient<String>("text")
  }
}

/** The document of a file: its text and the text last read from or written to the file. */
class DocumentFileEntity(eid: Int) : DocumentEntity(eid) {
  val fileAddress: FileAddress by fileAddressAttr
  val savedText: String? by savedTextAttr

  /** A change the file got on disk while the document had changes of its own. */
  val conflict: String? by conflictAttr

  /** Whether the document has changes that the file does not have. */
  fun isDirty(): Boolean = savedText != null && savedText != text.string

  companion object : EntityType<DocumentFileEntity>(DocumentFileEntity::class, ::DocumentFileEntity) {
    val fileAddressAttr = requiredTransient<FileAddress>("fileAddress")
    val savedTextAttr = optionalTransient<String>("savedText")
    val conflictAttr = optionalTransient<String>("conflict")
  }
}

/** A scratch: a document that belongs to no file, with a title. */
data class ScratchDocumentEntity(override val eid: Int) : Entity {
  val title: String by titleAttr
  val document: DocumentEntity by documentAttr

  companion object : EntityType<ScratchDocumentEntity>(ScratchDocumentEntity::class, ::ScratchDocumentEntity) {
    val titleAttr = requiredTransient<String>("title")
    val documentAttr = requiredRef<DocumentEntity>("document")
  }
}
