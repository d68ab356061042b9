package fleet.frontend.ui.tabs

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.ChangeScope
import fleet.compose.theme.components.ScrollTarget
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.isActiveTab
import fleet.frontend.layout.root
import fleet.frontend.layout.show
import fleet.frontend.layout.tabGroup
import fleet.frontend.layout.window
import fleet.frontend.layout.windowPanel
import fleet.frontend.ui.layout.TabsPlaceholderContent
import fleet.frontend.ui.layout.window.DndTabParentEntityKey
import fleet.frontend.ui.layout.window.DraggedTabEntityKey
import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.components.DragAndDropTransferState
import noria.ui.components.LocalDragAndDropTransferState
import noria.ui.components.split.SplitPart

/** The colours and font of a tab header in one state. */
data class ViewHeaderStyle(
  val indicator: Color,
  val background: Color,
  val text: Color,
  val border: Color,
  val focusOutline: Color,
  val bold: Boolean,
  val italic: Boolean,
)

/** The drop zone a dragged tab targets now: a part of [split] to open a split beside ([targetPart]) or to go into. */
data class SplitState(
  val split: SplitPanelEntity,
  val layout: SplitLayout,
  val sourcePart: SplitPart,
  val targetPart: SplitPart?,
  val rect: Rect,
)

/** Where a tab group of a split lies, in the split's coordinates, for a dragged tab. */
data class SplitRect(
  val split: SplitPanelEntity,
  val group: TabGroupEntity,
  val splitPart: SplitPart,
  val rect: Rect,
  val takeAllSpaceAndPutCurrentTabOnFront: Boolean,
)

/** Which side panels were shown when a drag started. */
data class WasVisible(val leftPanel: Boolean, val rightPanel: Boolean, val bottomPanel: Boolean)

/**
 * The state of a tab row: whether the pointer is over it, whether the close buttons are all shown (the modifier key
 * is held), whether a dragged tab is over it, and the active tab with the bounds to scroll it into.
 */
class TabsDndState(val isHovered: State<Boolean>) {
  /**
   * False until the modifier key is held; until then close buttons do not all show.
   */
  val alwaysShowCloseButton: MutableState<Boolean> = mutableStateOf(false)
  val dragOver: MutableState<Boolean> = mutableStateOf(false)
  /**
   * Null while there is nothing to scroll into view.
   */
  val activeTabScrollTarget: MutableState<ScrollTarget?> = mutableStateOf(null)
}

/** The rect moved along x so that its left edge is at [x]. */
internal fun Rect.updateLeftByDelta(x: Float): Rect = translate(x - left, 0f)

/** The rect moved along x so that its right edge is at [x]. */
internal fun Rect.updateRightByDelta(x: Float): Rect = translate(x - right, 0f)

/**
 * The close button animates over TabCloseButtonAnimationDuration at a constant rate, starting 50
 * ms late.
 */
internal fun <T> dynamicCloseButtonAnimationSpec(): TweenSpec<T> = tween(TabCloseButtonAnimationDuration, 50, LinearEasing)

/** Whether this tab has the focus: it is the active tab of the group that had the focus last, in a focused window. */
internal fun TabEntity.isFocused(): Boolean {
  // A tab that is not its group's active tab is never focused, whatever the window's state.
  if (!isActiveTab()) return false
  // A tab with no root layout is never focused.
  val root = root() ?: return false
  // Both must hold. A null window counts as unfocused.
  return root.lastFocusedTabGroup == tabGroup && root.window()?.focused == true
}

/** Makes [tabGroup] the group, and its panel the panel, that has the focus in [window]. */
internal fun changeParentAction(tabGroup: TabGroupEntity, window: WindowRootLayoutEntity): ChangeScope.() -> Unit = {
  if (exists(tabGroup) && exists(window)) show(tabGroup)
}

/** The layout entity the dragged tab came from, while a tab is dragged. */
internal fun NoriaContext.currentDragParent(): LayoutEntity? {
  // Null when no drag is in progress, or the state is not a Transfer.
  val transfer = read(getCurrent(LocalDragAndDropTransferState)) as? DragAndDropTransferState.Transfer ?: return null
  // A parent stored with the drag wins, else the dragged tab's own parent; null when neither key
  // is set.
  return transfer.data[DndTabParentEntityKey] ?: transfer.data[DraggedTabEntityKey]?.parent
}

/** An empty group of the main panel: its content centred. */
internal val mainPlaceholderContent: TabsPlaceholderContent = TabsPlaceholderContent(Alignment.Center, PaddingValues(24.dp))

/** An empty group of a side panel: its content at the top start. */
internal val otherPlaceholderContent: TabsPlaceholderContent = TabsPlaceholderContent(Alignment.TopStart, PaddingValues(24.dp))

/**
 * Main has no entry, so icon() gives null for it and for a null panel.
 */
private val panelIcons = mapOf(
  WindowPanel.Left to ThemeKey("icon.panel.left", "panelLeft"),
  WindowPanel.Right to ThemeKey("icon.panel.right", "panelRight"),
  WindowPanel.Bottom to ThemeKey("icon.panel.bottom", "panelBottom"),
)

/** The icon of an empty side panel. */
internal fun icon(panel: WindowPanel?): ThemeKey<String>? = panelIcons[panel]

/** The title of an empty side panel. */
internal fun title(panel: WindowPanel?): String? = when (panel) {
  WindowPanel.Left -> "Left Panel"
  WindowPanel.Right -> "Right Panel"
  WindowPanel.Bottom -> "Bottom Panel"
  // The main panel and a missing panel get no title.
  WindowPanel.Main, null -> null
}

/** Tool panels (the side panels) show a '+' that opens a new tool after their tabs. */
internal fun showAddToolButton(tabGroup: TabGroupEntity): Boolean =
  tabGroup.windowPanel().let { it != null && it != WindowPanel.Main }


/** The room kept after the tabs for the '+' button. */
internal val addToolGapSize: Dp = 28.dp

/**
 * A 24 dp square fits the 28 dp gap kept after the tabs, leaving 4 dp.
 */
internal val addToolBarButtonSize: DpSize = DpSize(24.dp, 24.dp)

internal val stickyButtonStartPadding: Dp = 4.dp
