// Stand-in for fleet.common.document's editors: an editor is a user's view of a document with its carets (kept in
// their own entity, so that caret moves do not touch the editor).
package fleet.common.document

import andel.editor.MultiCaret
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import fleet.common.user.UserEntity

data class EditorEntity(override val eid: Int) : Entity {
  val document: DocumentEntity by documentAttr
  val user: UserEntity by userAttr
  /** The editor has the focus of its user. */
  val focused: Boolean get() = currentQuery().value(eid, focusedAttr) == true
  /** When its user last typed or moved a caret in it (ms since the epoch). */
  val lastUserActionTimestamp: Long get() = currentQuery().value(eid, lastUserActionAttr) as Long? ?: 0L

  companion object : EntityType<EditorEntity>(EditorEntity::class, ::EditorEntity) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val userAttr = requiredRef<UserEntity>("user")
    val multiCaretEntityAttr = requiredRef<MultiCaretEntity>("multiCaretEntity")
    val focusedAttr = optionalTransient<Boolean>("focused")
    val lastUserActionAttr = optionalTransient<Long>("lastUserAction")
  }
}

/** The carets of an editor. */
data class MultiCaretEntity(override val eid: Int) : Entity {
  val multiCaret: MultiCaret by multiCaretAttr
  val editor: EditorEntity? get() = EditorEntity.all().firstOrNull { currentQuery().value(it.eid, EditorEntity.multiCaretEntityAttr) == this }

  companion object : EntityType<MultiCaretEntity>(MultiCaretEntity::class, ::MultiCaretEntity) {
    val multiCaretAttr = requiredTransient<MultiCaret>("multiCaret")
  }
}

val EditorEntity.multiCaretEntity: MultiCaretEntity get() = currentQuery().value(eid, EditorEntity.multiCaretEntityAttr) as MultiCaretEntity
