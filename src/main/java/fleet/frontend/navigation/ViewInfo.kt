package fleet.frontend.navigation

import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.tab
import fleet.frontend.layout.tabGroup
import fleet.frontend.layout.windowPanel
import noria.model.ThemeKey

/** What the view type of a view declares: its default name, icon and tooltip. */
class ViewTypeDesc(val displayName: String, val icon: ThemeKey<String>?, val tooltipText: String?)

class ViewTypeInfo(val id: ViewTypeId?, val desc: ViewTypeDesc)

/** The view type of this view. */
val ViewEntity<*>.viewType: ViewTypeInfo
  get() {
    // Without a typeId there is no builder, so the name is empty and there is no icon. An
    // unregistered typeId falls back to the type registered for the location's class.
    val builder = typeId?.let { viewTypeOf(location as Any, it) }?.builder
    return ViewTypeInfo(typeId, ViewTypeDesc(builder?.displayName.orEmpty(), builder?.icon, null))
  }

/** The name the view's header shows. */
fun ViewEntity<*>.displayName(): String = headerDescriptor.provider().displayName

fun ViewEntity<*>.icon(): ThemeKey<String>? = headerDescriptor.provider().icon

/** A tool view: one shown in a side or bottom panel of its window, not in the main panel. */
fun ViewEntity<*>.isTool(): Boolean {
  // A view in no tab, or whose group is in no panel, is not a tool.
  val panel = tab()?.tabGroup?.windowPanel() ?: return false
  return panel != WindowPanel.Main
}

/** When the tab of this view was last used; the greater, the more recently (0 for never). */
val ViewEntity<*>.viewTypeFocusCounter: Long get() = tab()?.useCounter ?: 0L
