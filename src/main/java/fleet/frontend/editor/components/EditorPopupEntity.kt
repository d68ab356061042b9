package fleet.frontend.editor.components

import androidx.compose.ui.unit.DpOffset
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.currentQuery
import com.jetbrains.rhizomedb.entity
import fleet.common.document.AnchorEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorComponentEntity

/**
 * A popup over an editor (context menu, completion…): shown at [point] when given, else at the text offset of [anchor].
 * Each kind of popup is an entity type whose renderer is registered with `editorPopupRenderer`.
 */
interface EditorPopupEntity : EditorComponentEntity {
  /**
   * Neither attribute is required; a popup with no point falls back to its anchor.
   */
  val point: DpOffset? get() = currentQuery().value(eid, pointAttr) as DpOffset?
  val anchor: AnchorEntity? get() = currentQuery().value(eid, anchorAttr) as AnchorEntity?

  companion object {
    val pointAttr: Attribute<DpOffset?> = Attribute("fleet.frontend.editor.components.EditorPopupEntity/point", required = false, ref = false)
    // The anchor is a reference to another entity, which closeAllPopups deletes along with the
    // popup.
    val anchorAttr: Attribute<AnchorEntity?> = Attribute("fleet.frontend.editor.components.EditorPopupEntity/anchor", required = false, ref = true)
  }
}

/** The entities whose [attr] is [value], in the snapshot in force. */
internal fun <T> entitiesWith(attr: Attribute<T>, value: T): List<Entity> {
  val query = currentQuery()
  // Ids are sorted so repeated calls list entities in the same order, and ids with no entity are
  // dropped. This scans every entity of the snapshot.
  return query.snapshot().entities.keys.filter { query.value(it, attr) == value }.sorted().mapNotNull { entity(it) }
}

/** The popups open over [editor]. */
fun popupsOf(editor: EditorEntity): List<EditorPopupEntity> =
  entitiesWith(EditorComponentEntity.editorAttr, editor).filterIsInstance<EditorPopupEntity>()

/** Closes every popup open over [editor]. */
fun ChangeScope.closeAllPopups(editor: EditorEntity) {
  popupsOf(editor).forEach { popup ->
    popup.anchor?.let { delete(it) }
    delete(popup)
  }
}
