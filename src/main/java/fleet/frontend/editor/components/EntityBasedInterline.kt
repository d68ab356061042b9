package fleet.frontend.editor.components

import andel.lines.Interline
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.currentQuery
import fleet.frontend.editor.EditorComponentEntity

/** The entity that describes an interline of an editor: [interlineId] is the id of its interval in the editor's interlines. */
interface InterlineEntity : EditorComponentEntity {
  /**
   * interlineIdAttr is required, so every entity of this type has a Long to cast.
   */
  val interlineId: Long get() = currentQuery().value(eid, interlineIdAttr) as Long

  companion object {
    val interlineIdAttr: Attribute<Long> = Attribute("fleet.frontend.editor.components.InterlineEntity/interlineId", required = true, ref = false)
  }
}

/** An interline drawn for [entity], which the focus can enter. */
data class EntityBasedInterline(val entity: InterlineEntity, override val binding: Interline.Binding) : Interline
