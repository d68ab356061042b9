package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.currentQuery
import fleet.api.FileAddress
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.FileLocation
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewTypeId

/** The tab that shows this view. */
fun ViewEntity<*>.tab(): TabEntity? = TabEntity.all().firstOrNull { currentQuery().value(it.eid, TabEntity.viewAttr) == this }

/** The file this view shows, if it shows one. */
fun ViewEntity<*>.fileAddress(): FileAddress? = when (val location = location) {
  is EditorLocation -> location.fileAddress
  is FileLocation -> location.file
  else -> null
}

/**
 * Makes [tab] show [view] instead of its view, which is deleted (in the transaction in force); a tab that showed [view]
 * closes, [tab] taking its place as its group's active tab.
 */
internal fun replaceTabContent(tab: TabEntity, view: ViewEntity<*>) = with(tab) {
  // Writes go to the transaction in force, so this must run inside one.
  val scope = com.jetbrains.rhizomedb.currentChangeScope()
  // A view is shown by one tab at most; the tab that showed it is removed.
  view.tab()?.takeIf { it != tab }?.let { other ->
    other.tabGroup?.takeIf { it.active == other }?.let { scope[it, TabGroupEntity.activeAttr] = tab }
    scope.detach(other)
    scope.delete(other)
  }
  // Read before the view attribute is overwritten below.
  val old = content
  scope[this, TabEntity.viewAttr] = view
  val file = view.fileAddress()
  scope[this, TabEntity.fileAddressAttr] = file
  // The file name first, else the provider's name; an empty provider name keeps the current title.
  scope[this, TabEntity.titleAttr] = file?.fileName ?: view.headerDescriptor.provider().displayName.ifEmpty { title }
  // Showing the same view again keeps it; only a view that was replaced is deleted.
  if (old is TabContent.Realized && old.viewEntity != view) scope.delete(old.viewEntity)
}

/** The view of type [typeId] shown last: the active one of the last focused window's last focused group, else any. */
fun lastShownView(typeId: ViewTypeId): ViewEntity<*>? {
  val active = (lastFocusedWindow()?.layout()?.lastFocusedTabGroup?.active?.content as? TabContent.Realized)?.viewEntity
  // Falls back on the last view of that type in the order of ViewEntity.all().
  return active?.takeIf { it.typeId == typeId } ?: ViewEntity.all().lastOrNull { it.typeId == typeId }
}
