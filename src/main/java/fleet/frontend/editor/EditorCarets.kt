package fleet.frontend.editor

import andel.editor.MultiCaret
import com.jetbrains.rhizomedb.currentQuery
import fleet.common.document.EditorEntity
import fleet.common.document.MultiCaretEntity

/** The carets of the editor; none when it has no caret entity (yet). */
val EditorEntity.multiCaretOrNull: MultiCaret?
  get() = (currentQuery().value(eid, EditorEntity.multiCaretEntityAttr) as MultiCaretEntity?)?.multiCaret
