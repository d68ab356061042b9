package fleet.frontend.navigation

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.LazyLocation
import fleet.common.document.ScratchDocumentEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.deleteTab
import fleet.frontend.layout.leaves
import fleet.frontend.layout.openNewSplit
import fleet.frontend.layout.resetPreviewForTab
import fleet.frontend.layout.rootSplitPanel
import fleet.frontend.layout.tabGroup
import noria.ui.components.split.SplitPart
import fleet.frontend.layout.addTab
import fleet.frontend.layout.closeTab
import fleet.frontend.layout.fileName
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.layout
import fleet.frontend.layout.show
import fleet.compose.foundation.FocusDataContext
import fleet.kernel.change
import fleet.navigation.common.api.ViewLocation
import noria.NoriaContext

/** A file, and where the caret is in it. */
data class FileLocation(val file: FileAddress, val offset: Int? = null)

/** What a tab shows: the view of a location, as its view type set it up. */
data class ViewEntity<T>(override val eid: Int) : Entity {
  /**
   * The stored location is cast to T unchecked; a wrong T fails only where the value is used.
   */
  @Suppress("UNCHECKED_CAST")
  val location: T get() = currentQuery().value(eid, locationAttr) as T
  val typeId: ViewTypeId? get() = currentQuery().value(eid, typeIdAttr) as ViewTypeId?
  /** The entity the view shows (an editor layout…). */
  val userEntity: Entity? get() = currentQuery().value(eid, userEntityAttr) as Entity?

  @Suppress("UNCHECKED_CAST")
  val headerDescriptor: ViewDescriptor<ViewHeader>
    get() = currentQuery().value(eid, headerAttr) as ViewDescriptor<ViewHeader>?
            ?: ViewDescriptor { ViewHeader(tabOf(this)?.title ?: location.toString(), null, null, null) }

  @Suppress("UNCHECKED_CAST")
  val statusBarDescriptor: ViewDescriptor<ViewStatusBar>
    get() = currentQuery().value(eid, statusBarAttr) as ViewDescriptor<ViewStatusBar>? ?: ViewDescriptor { ViewStatusBar(null) }

  /**
   * Built anew on each read, since the tab may change. A view in no tab cannot be closed: closeFn
   * returns CANCELLED.
   */
  val closingPolicyDescriptor: ViewDescriptor<ViewClosingPolicy>
    get() = ViewDescriptor { tabOf(this)?.let(::viewClosingPolicy) ?: noClosingPolicy }

  @Suppress("UNCHECKED_CAST")
  val renderer: ((NoriaContext, RenderOptions) -> Unit)? get() = currentQuery().value(eid, rendererAttr) as ((NoriaContext, RenderOptions) -> Unit)?

  @Suppress("UNCHECKED_CAST")
  val focusData: ((FocusDataContext) -> Unit)? get() = currentQuery().value(eid, focusDataAttr) as ((FocusDataContext) -> Unit)?

  companion object : EntityType<ViewEntity<*>>(ViewEntity::class, { ViewEntity<Any>(it) }) {
    val locationAttr = requiredTransient<Any>("location")
    val typeIdAttr = optionalTransient<ViewTypeId>("typeId")
    val userEntityAttr = optionalRef<Entity>("userEntity")
    val headerAttr = optionalTransient<ViewDescriptor<*>>("header")
    val statusBarAttr = optionalTransient<ViewDescriptor<*>>("statusBar")
    val focusDataAttr = optionalTransient<(FocusDataContext) -> Unit>("focusData")
    val rendererAttr = optionalTransient<(NoriaContext, RenderOptions) -> Unit>("renderer")
    val onCloseAttr = optionalTransient<ChangeScope.() -> Unit>("onClose")
  }
}

/** The tab that shows [view]. */
internal fun tabOf(view: ViewEntity<*>): TabEntity? =
  TabEntity.all().firstOrNull { currentQuery().value(it.eid, TabEntity.viewAttr) == view }

/**
 * Refuses every close, and is never closed in bulk.
 */
private val noClosingPolicy = object : ViewClosingPolicy {
  override suspend fun closeFn(): ViewClosingResult = ViewClosingResult.CANCELLED
  override fun canBeAutomaticallyClosed(): Boolean = false
}

/**
 * location is typed T, which may be nullable; required by locationAttr, so it is present.
 */
fun ViewEntity<*>.currentLocation(): Any = location as Any

/** The location to open this view again after it is closed; none for a view that cannot be reopened. */
fun ViewEntity<*>.persistentLocation(): Any? = location

/** The tab of this group whose view shows [location], with that view. */
fun TabGroupEntity.findExistingTab(location: Any): Pair<TabEntity, ViewEntity<*>>? =
  tabs.firstNotNullOfOrNull { tab ->
    (tab.content as? TabContent.Realized)?.viewEntity?.takeIf { it.currentLocation() == location }?.let { tab to it }
  }

/** A place that a view showed; once the view is closed, the entry tells where to reopen it. */
data class NavigationHistoryEntryEntity(override val eid: Int) : Entity {
  val location: Any by locationAttr
  val persistentLocation: Any? by persistentLocationAttr
  val viewEntity: ViewEntity<Any>? by viewEntityAttr

  companion object : EntityType<NavigationHistoryEntryEntity>(NavigationHistoryEntryEntity::class, ::NavigationHistoryEntryEntity) {
    val locationAttr = requiredTransient<Any>("location")
    val persistentLocationAttr = optionalTransient<Any>("persistentLocation")
    /**
     * A value, not a ref: the entry still names the view after the view is deleted, which is how
     * closedPlaces tells closed views by exists().
     */
    val viewEntityAttr = optionalTransient<ViewEntity<Any>>("viewEntity")
  }
}

/** Keeps the place of [view], about to be closed, to reopen it. */
@Suppress("UNCHECKED_CAST")
fun ChangeScope.rememberClosedView(view: ViewEntity<*>) {
  // A new entry on every close; nothing here removes entries.
  new(NavigationHistoryEntryEntity) {
    it[NavigationHistoryEntryEntity.locationAttr] = view.currentLocation()
    it[NavigationHistoryEntryEntity.persistentLocationAttr] = view.persistentLocation()
    it[NavigationHistoryEntryEntity.viewEntityAttr] = view as ViewEntity<Any>
  }
}

/** The places whose views are closed, the one closed last at the end. */
fun closedPlaces(): List<NavigationHistoryEntryEntity> =
  NavigationHistoryEntryEntity.all().filter { it.viewEntity?.exists() != true }

/** A view of [location], set up by its view type ([typeId], else the one of the location's class), in no tab yet. */
fun ChangeScope.createView(location: Any, typeId: ViewTypeId? = null): ViewEntity<*> {
  // The location is set first so the type's Open handler can read view.location. If no type takes
  // the location the view keeps just that, and its header falls back to the tab title or
  // location.toString().
  val view = new(ViewEntity) { it[ViewEntity.locationAttr] = location }
  setUpView(view, location, typeId)
  return view
}

/** A new tab that shows [view], titled with its header's name, for its file if it shows one. */
fun ChangeScope.createTab(view: ViewEntity<*>): TabEntity {
  val location = view.location
  val file = (location as? FileLocation)?.file ?: (location as? EditorLocation)?.fileAddress
  return new(TabEntity) { tab ->
    val scratchTitle = (location as? EditorLocation)?.scratchId?.let { id -> ScratchDocumentEntity.all().firstOrNull { it.uid == id }?.title }
    // Title precedence: file name, then scratch document title, then the header's display name.
    tab[TabEntity.titleAttr] = file?.fileName ?: scratchTitle ?: view.headerDescriptor.provider().displayName
    tab[TabEntity.fileAddressAttr] = file
    (location as? FileLocation)?.let { tab[TabEntity.offsetAttr] = it.offset }
    tab[TabEntity.viewAttr] = view
  }
}

/** Opens [location] in a new tab of [group], with its view, and shows it as [opts] say. */
fun ChangeScope.openView(group: TabGroupEntity, location: Any, opts: ShowOpts, typeId: ViewTypeId? = null): ViewEntity<*> {
  val view = createView(location, typeId)
  // The tab is always opened, whatever opts asked.
  group.addTab(this, createTab(view), opts.copy(addTabMustOpen = true))
  return view
}

/**
 * Shows [location]: in the tab of [ShowOpts.tabGroup] (else of the window's last focused group) that shows it, or in a
 * new tab there; in a new tab of [ShowOpts.duplicateTab] where that is given. The view shown; none without a window
 * or without a view type registered for it.
 */
suspend fun navigate(location: Any, opts: ShowOpts): ViewEntity<*>? = change { navigateTo(location, opts) }

/** [navigate] in this transaction. */
fun ChangeScope.navigateTo(viewLocation: Any, opts: ShowOpts): ViewEntity<*>? {
  // File locations go to the file overload of navigateTo; an unknown location opens nothing.
  when (viewLocation) {
    is fleet.api.Location.File -> return navigateTo(viewLocation.fileAddress, viewLocation.offset?.let(NavigationCaretPosition::Offset), opts)
    is fleet.api.Location.Unknown -> return null
  }
  if (viewLocation is ViewLocation && viewLocation.location is FileViewLocation) return navigateTo(viewLocation, opts)
  val typeId = (viewLocation as? ViewLocation)?.typeId as? ViewTypeId
  val location = (viewLocation as? ViewLocation)?.location ?: viewLocation
  // Returns before anything is created when no view type shows the location.
  viewTypeOf(location, typeId) ?: return null
  // Targets deleted meanwhile are ignored and the next choice is used.
  val window = opts.targetWindow?.takeIf { exists(it) } ?: lastFocusedWindow()
  val target = opts.duplicateTab?.takeIf { exists(it) }
               ?: opts.tabGroup?.takeIf { exists(it) }
               ?: window?.layout()?.lastFocusedTabGroup
               ?: return null
  // Navigating from a tab into its own group opens the view in another group beside it.
  val group = if ((opts.sourceLayoutEntity as? TabEntity)?.tabGroup == target) besideGroup(target) else target
  // duplicateTab always gets a new tab, even if the location is already shown.
  val existing = if (opts.duplicateTab != null) null else group.findExistingTab(location)
  if (existing != null) {
    // A non-preview navigation to the preview tab makes that tab permanent.
    if (!opts.preview) resetPreviewForTab(existing.first)
    show(existing.first, opts)
    return existing.second
  }
  // The group's previous preview tab gives way; it is deleted only after the new tab is open.
  val replaced = group.preview.takeIf { opts.preview }
  return openView(group, location, opts, typeId).also { view ->
    if (opts.preview) {
      group[TabGroupEntity.previewAttr] = tabOf(view)
      replaced?.let { deleteTab(it) }
    }
  }
}

/** Another tab group of [group]'s panel, to open a view beside it; a new split when the panel has one group only. */
private fun ChangeScope.besideGroup(group: TabGroupEntity): TabGroupEntity {
  // A group not in a split panel opens beside itself.
  val panel = group.parent as? SplitPanelEntity ?: return group
  // The first other leaf of the whole split tree, not only this split; a new horizontal split when
  // the tree has this group alone.
  return panel.rootSplitPanel().leaves().firstOrNull { it != group } ?: openNewSplit(panel, SplitLayout.Horizontal, SplitPart.FIRST, SplitPart.SECOND)
}

/** Opens [location] in a view of type [typeId] as [opts] say. */
suspend fun navigate(typeId: ViewTypeId, location: Any, opts: ShowOpts): ViewEntity<*> =
  navigate(ViewLocation(typeId, location), opts) ?: error("no tab group to show $location in")

fun FileDescriptor.toFileViewLocation(): FileViewLocation = FileViewLocation(address.navigationLocation())

/** A lazy location has no file until its provider resolves it. */
@Suppress("UnusedReceiverParameter")
fun LazyLocation.toFileViewLocation(): FileViewLocation? = null

enum class ViewClosingResult { CLOSED, CANCELLED }

/** How a tab closes: [closeFn] closes it (or not), and whether it may be closed without asking. */
interface ViewClosingPolicy {
  suspend fun closeFn(): ViewClosingResult
  fun canBeAutomaticallyClosed(): Boolean
}

/** A tab of this front end holds nothing unsaved: it closes at once, also when tabs are closed in bulk. */
fun viewClosingPolicy(tab: TabEntity): ViewClosingPolicy = object : ViewClosingPolicy {
  // Closes the tab with nothing to save or confirm.
  override suspend fun closeFn(): ViewClosingResult {
    tab.closeTab()
    return ViewClosingResult.CLOSED
  }

  override fun canBeAutomaticallyClosed(): Boolean = true
}

enum class ContextFileType { File, Directory }

/** A file that the focused component is about. */
data class ContextFile(val fileAddress: FileAddress, val type: ContextFileType = ContextFileType.File)
