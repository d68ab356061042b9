/*
 * Declares a rhizomedb entity whose required transient attribute holds a StickyLinesViewRenderer.
 * The renderer property reads that attribute.
 */
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class StickyLinesViewRendererEntity(override val eid: Int) : Entity {
  companion object : EntityType<StickyLinesViewRendererEntity>(StickyLinesViewRendererEntity::class,
                                                               ::StickyLinesViewRendererEntity) {
    val Renderer = requiredTransient<StickyLinesViewRenderer>("renderer")
  }

  val renderer: StickyLinesViewRenderer by Renderer
}
