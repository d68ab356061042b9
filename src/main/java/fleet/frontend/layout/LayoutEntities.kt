package fleet.frontend.layout

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityDoesNotExistException
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.common.user.UserEntity
import fleet.compose.foundation.layout.DialogFocusPolicy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import com.jetbrains.rhizomedb.currentChangeScope
import fleet.compose.theme.ActionContextCollector
import fleet.frontend.navigation.ViewEntity
import noria.windowManagement.api.Point
import noria.windowManagement.api.Size

@Suppress("UNCHECKED_CAST")
internal fun <T> Entity.valueOf(attr: Attribute<T>): T {
  // A missing required attribute is taken as a deleted entity and throws
  // EntityDoesNotExistException naming the eid and attribute; an optional one reads as null
  // through the unchecked cast.
  val v = currentQuery().value(eid, attr)
  if (v == null && attr.required) throw EntityDoesNotExistException("$eid.${attr.name}")
  return v as T
}

/** A node of a window's layout tree: its parent and its ordered children. */
interface LayoutEntity : Entity {
  /**
   * A deleted parent reads as null, so a node whose parent is gone counts as the top of its own
   * tree.
   */
  val parent: LayoutEntity? get() = valueOf(ParentAttr)?.takeIf { it.exists() }
  /**
   * Deleted children are left out, though the stored list may still name them.
   */
  val children: List<LayoutEntity> get() = valueOf(ChildrenAttr).orEmpty().filter { it.exists() }

  companion object {
    /**
     * Both sides of the link are stored; attach and unlink write them together so they stay in
     * step.
     */
    val ParentAttr: Attribute<LayoutEntity?> = Attribute("fleet.frontend.layout.LayoutEntity/parent", required = false, ref = true)
    val ChildrenAttr: Attribute<List<LayoutEntity>?> = Attribute("fleet.frontend.layout.LayoutEntity/children", required = false, ref = false)
  }
}

data class WindowEntity(override val eid: Int) : Entity {
  val id: Long by idAttr
  val defaultTitle: String by defaultTitleAttr
  val initialized: Boolean by initializedAttr
  val expectingToBeReused: Boolean by expectingToBeReusedAttr
  val uiInspectorEnabled: Boolean? by uiInspectorEnabledAttr
  val focused: Boolean by FocusedAttr
  val position: Point? by positionAttr
  val screenName: String? by screenNameAttr
  val size: Size? by sizeAttr
  val maximized: Boolean? by maximizedAttr
  val fullScreen: Boolean? by fullScreenAttr
  val actionContextCollector: ActionContextCollector? by actionContextCollectorAttr
  /** The workspace name in the window's header is being edited. */
  val renamingWorkspace: Boolean get() = valueOf(renamingWorkspaceAttr) ?: false
  val repaintFlashingEnabled: Boolean get() = valueOf(repaintFlashingEnabledAttr) ?: false

  /** The size of the window's main panel, as last laid out; set in a transaction. */
  var mainPanelSize: DpSize?
    get() = valueOf(mainPanelSizeAttr)
    set(value) = currentChangeScope().set(this, mainPanelSizeAttr, value)

  /** The width of the splitters between the window's panels, as last laid out; set in a transaction. */
  var splitterWidth: Dp?
    get() = valueOf(splitterWidthAttr)
    set(value) = currentChangeScope().set(this, splitterWidthAttr, value)

  companion object : EntityType<WindowEntity>(WindowEntity::class, ::WindowEntity) {
    val idAttr = requiredTransient<Long>("id")
    val defaultTitleAttr = requiredTransient<String>("defaultTitle")
    val initializedAttr = requiredTransient<Boolean>("initialized")
    val expectingToBeReusedAttr = requiredTransient<Boolean>("expectingToBeReused")
    val uiInspectorEnabledAttr = optionalTransient<Boolean>("uiInspectorEnabled")
    val FocusedAttr = requiredTransient<Boolean>("focused")
    // FocusedAttr and focusedAttr would both compile to a getFocusedAttr getter; renaming this one
    // avoids the JVM signature clash. Both read the same attribute.
    @get:JvmName("focusedAttr")
    val focusedAttr: Attribute<Boolean> get() = FocusedAttr
    val layoutAttr = requiredRef<WindowRootLayoutEntity>("layout")
    val positionAttr = optionalTransient<Point>("position")
    val screenNameAttr = optionalTransient<String>("screenName")
    val sizeAttr = optionalTransient<Size>("size")
    val maximizedAttr = optionalTransient<Boolean>("maximized")
    val fullScreenAttr = optionalTransient<Boolean>("fullScreen")
    val actionContextCollectorAttr = optionalTransient<ActionContextCollector>("actionContextCollector")
    val renamingWorkspaceAttr = optionalTransient<Boolean>("renamingWorkspace")
    val repaintFlashingEnabledAttr = optionalTransient<Boolean>("repaintFlashingEnabled")
    val mainPanelSizeAttr = optionalTransient<DpSize>("mainPanelSize")
    val splitterWidthAttr = optionalTransient<Dp>("splitterWidth")
  }
}

/** The root of a window's layout: what the window shows, its dialogs and when it was last focused or shown. */
interface WindowRootLayoutEntity : LayoutEntity {
  /**
   * Unset counters read as 0, so a layout never focused or shown ranks below every other.
   */
  val focusCounter: Long get() = valueOf(FocusCounterAttr) ?: 0L
  val showCounter: Long get() = valueOf(ShowCounterAttr) ?: 0L
  /**
   * Deleted entities drop out when read, so the stored list may be longer than this one.
   */
  val focusHistory: List<LayoutEntity> get() = valueOf(FocusHistoryAttr).orEmpty().filter { it.exists() }

  /** The tab group that had the focus last, else the first tab group of the layout. */
  val lastFocusedTabGroup: TabGroupEntity?
    get() = valueOf(LastFocusedTabGroupAttr)?.takeIf { it.exists() }
            ?: children.firstNotNullOfOrNull { (it as? SplitPanelEntity)?.findTabGroup { true } }

  companion object {
    private const val prefix = "fleet.frontend.layout.WindowRootLayoutEntity"
    val FocusCounterAttr: Attribute<Long?> = Attribute("$prefix/focusCounter", required = false, ref = false)
    val ShowCounterAttr: Attribute<Long?> = Attribute("$prefix/showCounter", required = false, ref = false)
    val LastFocusedTabGroupAttr: Attribute<TabGroupEntity?> = Attribute("$prefix/lastFocusedTabGroup", required = false, ref = true)
    val FocusHistoryAttr: Attribute<List<LayoutEntity>?> = Attribute("$prefix/focusHistory", required = false, ref = false)
  }
}

/**
 * Which of the four panels of a Fleet window has the focus; show sets it from the panel it passes
 * through.
 */
sealed interface FleetWindowFocusPlace {
  data object MainPanel : FleetWindowFocusPlace
  data object LeftPanel : FleetWindowFocusPlace
  data object RightPanel : FleetWindowFocusPlace
  data object BottomPanel : FleetWindowFocusPlace
}

/** The layout of a Fleet window: a header, a main panel and left, right and bottom panels that can be hidden. */
data class FleetWindowLayoutEntity(override val eid: Int) : WindowRootLayoutEntity {
  val header: HeaderEntity by headerAttr
  val mainPanel: SplitPanelEntity by mainPanelAttr
  val leftPanel: SplitPanelEntity by leftPanelAttr
  val rightPanel: SplitPanelEntity by rightPanelAttr
  val bottomPanel: SplitPanelEntity by bottomPanelAttr
  val focusPlace: FleetWindowFocusPlace by focusPlaceAttr

  companion object : EntityType<FleetWindowLayoutEntity>(FleetWindowLayoutEntity::class, ::FleetWindowLayoutEntity) {
    val headerAttr = requiredRef<HeaderEntity>("header")
    val mainPanelAttr = requiredRef<SplitPanelEntity>("mainPanel")
    val leftPanelAttr = requiredRef<SplitPanelEntity>("leftPanel")
    val rightPanelAttr = requiredRef<SplitPanelEntity>("rightPanel")
    val bottomPanelAttr = requiredRef<SplitPanelEntity>("bottomPanel")
    val focusPlaceAttr = requiredTransient<FleetWindowFocusPlace>("focusPlace")
  }
}

/** The layout of an Air window: a conversation panel and a context panel beside it. */
data class AirWindowLayoutEntity(override val eid: Int) : WindowRootLayoutEntity {
  val conversationPanel: SplitPanelEntity by conversationPanelAttr
  val contextPanel: SplitPanelEntity by contextPanelAttr
  /**
   * A deleted child reads as null.
   */
  val focusedChild: LayoutEntity? get() = valueOf(focusedChildAttr)?.takeIf { it.exists() }

  companion object : EntityType<AirWindowLayoutEntity>(AirWindowLayoutEntity::class, ::AirWindowLayoutEntity) {
    val conversationPanelAttr = requiredRef<SplitPanelEntity>("conversationPanel")
    val contextPanelAttr = requiredRef<SplitPanelEntity>("contextPanel")
    val focusedChildAttr = optionalRef<LayoutEntity>("focusedChild")
  }
}

/** The header bar of a window. */
data class HeaderEntity(override val eid: Int) : LayoutEntity {
  companion object : EntityType<HeaderEntity>(HeaderEntity::class, ::HeaderEntity)
}

/** A panel split into parts: tab groups or nested split panels. */
data class SplitPanelEntity(override val eid: Int) : LayoutEntity {
  val visible: Boolean by visibleAttr
  val length: Float? by lengthAttr

  /** The parts of the panel: one when it is not split, two when it is. */
  val splits: List<LayoutEntity> get() = children
  /**
   * Unset reads as Horizontal.
   */
  val splitLayout: SplitLayout get() = valueOf(splitLayoutAttr) ?: SplitLayout.Horizontal
  /**
   * Unset means every way of splitting is allowed.
   */
  val availableLayouts: Set<AvailableSplitLayout> get() = valueOf(availableLayoutsAttr) ?: AvailableSplitLayout.entries.toSet()
  /** The share of the first part, where it was set; half otherwise. */
  val lastSplitRatio: Float? by lastSplitRatioAttr
  val actionContextCollector: ActionContextCollector? by actionContextCollectorAttr

  /** The leaf of this panel's tree that has the focus or had it last; its first leaf when the focus is elsewhere. */
  val active: TabGroupEntity?
    get() {
      // The leaves of the whole tree, not only this part, so a nested panel reports the same
      // active leaf as its topmost panel.
      val leaves = rootSplitPanel().leaves()
      // Falls back to the first leaf when the focus is in another panel or window; null only for a
      // tree with no tab group.
      return root()?.lastFocusedTabGroup?.takeIf { it in leaves } ?: leaves.firstOrNull()
    }

  /** The part of this panel that holds the focused leaf of its window; none when the focus is in no part of it. */
  val focusedChild: LayoutEntity?
    get() {
      // No root, or no focused group, gives null.
      val focused = root()?.lastFocusedTabGroup ?: return null
      // holds looks through nested panels, so the part may be a split panel several levels above
      // the leaf.
      return splits.firstOrNull { it.holds(focused) }
    }

  /** The first tab group of this panel, depth first, that matches [predicate]. */
  fun findTabGroup(predicate: (TabGroupEntity) -> Boolean): TabGroupEntity? {
    // Depth first in child order: with children A and a split of B and C, B is tried after A and
    // before C.
    for (child in children) {
      when (child) {
        is TabGroupEntity -> if (predicate(child)) return child
        is SplitPanelEntity -> child.findTabGroup(predicate)?.let { return it }
        else -> {}
      }
    }
    return null
  }

  companion object : EntityType<SplitPanelEntity>(SplitPanelEntity::class, ::SplitPanelEntity) {
    val visibleAttr = requiredTransient<Boolean>("visible")
    val lengthAttr = optionalTransient<Float>("length")
    val splitLayoutAttr = optionalTransient<SplitLayout>("splitLayout")
    val availableLayoutsAttr = optionalTransient<Set<AvailableSplitLayout>>("availableLayouts")
    val lastSplitRatioAttr = optionalTransient<Float>("lastSplitRatio")
    val actionContextCollectorAttr = optionalTransient<ActionContextCollector>("actionContextCollector")
  }
}

data class TabGroupEntity(override val eid: Int) : LayoutEntity {
  /**
   * Children that are no tabs are ignored.
   */
  val tabs: List<TabEntity> get() = children.filterIsInstance<TabEntity>()

  /** The tab shown by the group: the one last made active while it is still in the group, else the last tab. */
  val active: TabEntity?
    get() {
      val tabs = tabs
      // A stored active tab that has left the group is ignored; an empty group has no active tab.
      return valueOf(activeAttr)?.takeIf { it in tabs } ?: tabs.lastOrNull()
    }

  /** The group's preview tab: the one a next preview replaces, until it is made permanent. */
  val preview: TabEntity? get() = valueOf(previewAttr)?.takeIf { it in tabs }

  /** The collaborator whose moves this group follows, in a collaboration session. */
  val followedUser: UserEntity? get() = valueOf(followedUserAttr)?.takeIf { it.exists() }

  companion object : EntityType<TabGroupEntity>(TabGroupEntity::class, ::TabGroupEntity) {
    val activeAttr = optionalRef<TabEntity>("active")
    val previewAttr = optionalRef<TabEntity>("preview")
    val followedUserAttr = optionalRef<UserEntity>("followedUser")
  }
}

/** A tab; a file tab knows its file and where to put the caret. */
data class TabEntity(override val eid: Int) : LayoutEntity {
  val title: String by titleAttr
  val fileAddress: FileAddress? by fileAddressAttr
  val offset: Int? by offsetAttr
  val isPinned: Boolean get() = valueOf(isPinnedAttr) ?: false
  /** The tab is being dragged. */
  val isDragging: Boolean get() = valueOf(isDraggingAttr) ?: false
  /** What the tab shows: its view, once it has one. */
  val content: TabContent get() = valueOf(viewAttr)?.takeIf { it.exists() }?.let { TabContent.Realized(it) } ?: TabContent.Loading

  /** Makes this tab show [view] instead of its view, which is deleted (in the transaction in force). */
  fun replaceContent(view: ViewEntity<*>) = replaceTabContent(this, view)

  companion object : EntityType<TabEntity>(TabEntity::class, ::TabEntity) {
    val titleAttr = requiredTransient<String>("title")
    val fileAddressAttr = optionalTransient<FileAddress>("fileAddress")
    val offsetAttr = optionalTransient<Int>("offset")
    val isPinnedAttr = optionalTransient<Boolean>("isPinned")
    val viewAttr = optionalRef<ViewEntity<*>>("view")
    val isDraggingAttr = optionalTransient<Boolean>("isDragging")
  }
}

enum class CloseOn {
  CANCEL, CLICK_OUTSIDE;

  /**
   * Lets callers write CANCEL + CLICK_OUTSIDE for a set of both.
   */
  operator fun plus(other: CloseOn): Set<CloseOn> = setOf(this, other)
}

/** Names a kind of dialog; the renderer registered for the key draws it from the dialog's data entity. */
class DialogKey<T : Entity>(val name: String) {
  /**
   * Only the name is printed; keys still compare by identity, not by name.
   */
  override fun toString(): String = name
}

/** A dialog shown over a window's layout. */
data class DialogEntity<T : Entity>(override val eid: Int) : Entity {
  /**
   * One entity type serves every T; the key and data stored by showDialog decide what T is.
   */
  @Suppress("UNCHECKED_CAST")
  val key: DialogKey<T> get() = valueOf(keyAttr) as DialogKey<T>
  @Suppress("UNCHECKED_CAST")
  val data: T get() = valueOf(dataAttr) as T
  val layout: WindowRootLayoutEntity by layoutAttr
  val closeOn: Set<CloseOn> by closeOnAttr
  /** What Enter does in the dialog, before it closes; without one, Enter does not close it. */
  val defaultAction: (() -> Unit)? by defaultActionAttr
  /**
   * Unset reads as MODAL, the same as showDialog's default.
   */
  val focusPolicy: DialogFocusPolicy get() = valueOf(focusPolicyAttr) ?: DialogFocusPolicy.MODAL

  /**
   * Every eid is wrapped as a DialogEntity<Entity>; callers cast it to the T they need.
   */
  companion object : EntityType<DialogEntity<*>>(DialogEntity::class, { DialogEntity<Entity>(it) }) {
    val keyAttr = requiredTransient<DialogKey<*>>("key")
    // A reference to any entity; userEntity reads it back typed.
    val dataAttr = requiredRef<Entity>("data")
    val layoutAttr = requiredRef<WindowRootLayoutEntity>("layout")
    val closeOnAttr = requiredTransient<Set<CloseOn>>("closeOn")
    val defaultActionAttr = optionalTransient<() -> Unit>("defaultAction")
    val focusPolicyAttr = optionalTransient<DialogFocusPolicy>("focusPolicy")
  }
}
