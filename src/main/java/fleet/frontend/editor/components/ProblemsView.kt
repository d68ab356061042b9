package fleet.frontend.editor.components

import com.jetbrains.rhizomedb.EntityType
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorComponentEntity

/** Marks the problems view of an editor as open; deleting it closes the view. */
data class ProblemsViewEntity(override val eid: Int) : EditorComponentEntity {
  companion object : EntityType<ProblemsViewEntity>(ProblemsViewEntity::class, ::ProblemsViewEntity)
}

/**
 * True while any ProblemsViewEntity refers to this editor; each call checks every such entity.
 */
val EditorEntity.isProblemsViewOpen: Boolean
  get() = ProblemsViewEntity.all().any { it.editor == this }
