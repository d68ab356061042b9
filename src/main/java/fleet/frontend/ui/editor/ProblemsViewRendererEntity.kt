/*
 * Database entity holding a ProblemsViewRenderer in a required transient attribute, declared in
 * the companion and read through renderer.
 */
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class ProblemsViewRendererEntity(override val eid: Int) : Entity {
  val renderer: ProblemsViewRenderer by RendererAttr

  companion object : EntityType<ProblemsViewRendererEntity>(ProblemsViewRendererEntity::class, ::ProblemsViewRendererEntity) {
    val RendererAttr = requiredTransient<ProblemsViewRenderer>("renderer")
  }
}
