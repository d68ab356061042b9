/*
 * Entity type for a window drag-and-drop session, storing two optional WindowEntity references,
 * sourceWindow and window, read through properties delegated to the companion's attributes.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

import fleet.frontend.layout.WindowEntity

data class WindowDnDSession(override val eid: Int) : Entity {
  val sourceWindow by SourceWindowAttr

  val window by WindowAttr

  companion object : EntityType<WindowDnDSession>(WindowDnDSession::class, WindowDnDSessionCompanionClosure) {
    val SourceWindowAttr = optionalRef<WindowEntity>("sourceWindow")

    val WindowAttr = optionalRef<WindowEntity>("window")
  }
}
