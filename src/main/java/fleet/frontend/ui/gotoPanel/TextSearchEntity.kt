/*
 * Declares a database entity type that carries a required, transient text search state, exposed
 * through the state property.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

internal data class TextSearchEntity(
  override val eid: Int,
) : Entity {
  companion object : EntityType<TextSearchEntity>(TextSearchEntity::class, TextSearchEntityCompanionClosure) {
    val StateAttr: Attributes<TextSearchEntity>.Required<TextSearchState> = requiredTransient("state")
  }

  /**
   * Delegates to StateAttr, so it reads the value stored under "state".
   */
  val state: TextSearchState by StateAttr
}
