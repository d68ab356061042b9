/*
 * Turns a dragged tab into a new or reused split by filling the area with an empty spacer that
 * acts as a drag-and-drop target. While a tab is dragged over it, it can reveal side panels, works
 * out drop zones from the current size and stores the hovered choice in the shared splitState
 * cell. A drop reads that stored choice and does nothing if none was recorded. Otherwise it opens
 * a new split or picks an existing tab group, moves the tab there, and tidies up the window or
 * split the tab came from.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.closeSplitAndHidePanelIfNeeded
import fleet.frontend.layout.detach
import fleet.frontend.layout.openNewSplit
import fleet.frontend.layout.window
import fleet.frontend.ui.layout.window.DndTabParentEntityKey
import fleet.frontend.ui.layout.window.DndTabWindowEntityKey
import fleet.frontend.ui.layout.window.DraggedTabEntityKey
import fleet.frontend.ui.layout.window.closeWindowIfNoTabsLeft
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.readNonReactive
import noria.ui.components.DragAndDropTransferTarget
import noria.ui.components.split.SplitPart

/**
 * The invoke body reads only these constructor values; splitterWidth and tabRowHeight feed the
 * zone geometry, and splitState is shared between the update and drop callbacks.
 */
internal class TabsDndDndOpenSplitDroppableClosure1x1x1(
    val splitPanelEntity: SplitPanelEntity,
    val splitState: StateCell<SplitState?>,
    val pluginScope: PluginScope,
    val windowLayout: WindowRootLayoutEntity,
    val openWindowPanelsOnMouseOver: Boolean,
    val wasVisible: WasVisible,
    val splitterWidth: Float,
    val tabRowHeight: Float
) : (NoriaContext) -> Unit {
    override fun invoke(boundary: NoriaContext) {
        boundary.DragAndDropTransferTarget(
            isTransferActive = {
                logger.trace("dndOpenSplitDroppable onDndActivation")
            },
            onTransferUpdate = { data, position, size ->
                if (exists(splitPanelEntity)) {
                    // The target's own size is the bound for both side-panel hit testing and zone
                    // layout, so the zones follow any resize during the drag.
                    val maxHeight = size.height.toFloat()
                    val maxWidth = size.width.toFloat()
                    if (openWindowPanelsOnMouseOver) {
                        // Runs only when the flag is on, and relies on windowLayout being a
                        // FleetWindowLayoutEntity; any other layout type fails the cast.
                        handleSidePanelsVisibility(
                            position,
                            maxWidth,
                            maxHeight,
                            windowLayout as FleetWindowLayoutEntity,
                            pluginScope,
                            wasVisible,
                        )
                    }
                    // Zones are rebuilt on every pointer update from the panel's current children,
                    // the drag data and the given sizes.
                    val (mainRectangles, rowRects) = splitRectangles(
                        splitPanelEntity,
                        splitterWidth,
                        maxWidth,
                        maxHeight,
                        tabRowHeight,
                        data
                    )

                    // Hovering over a tab row takes precedence over the split zones.
                    val rowRect = rowRects.firstOrNull { it.rect.contains(position) }

                    when {
                        // A hovered tab row wins, so split zones are not checked at all in that
                        // case.
                        rowRect != null -> splitState.update(TabsDndDndOpenSplitDroppableClosure1x1x1x2x1(rowRect))
                        else -> for ((split, _, part, rect, singleZone) in mainRectangles) {
                            when {
                                // The position is made relative to the zone, so a pointer at (150,
                                // 40) over a zone starting at (100, 0) is passed as (50, 40).
                                rect.contains(position) -> updateSplitState(
                                    rect,
                                    position - rect.topLeft,
                                    split,
                                    splitState,
                                    part,
                                    singleZone
                                )
                            }
                        }
                    }
                }
            },
            onTransferLeave = TabsDndDndOpenSplitDroppableClosure1x1x1x3(splitState),
            onTransferComplete = { data ->
                if (!exists(splitPanelEntity)) {
                    // The panel may have been removed while the drag was in progress, and then the
                    // drop is ignored.
                    return@DragAndDropTransferTarget
                }
                val tab = data[DraggedTabEntityKey] as TabEntity?
                if (tab == null || !exists(tab)) {
                    // The drag data may carry no tab, or a tab that has since been deleted.
                    return@DragAndDropTransferTarget
                }
                val splitData = readNonReactive(splitState) ?: return@DragAndDropTransferTarget
                pluginScope.changeAsync {
                    set(tab, TabEntity.isDraggingAttr, false)
                    // The stored split choice was already copied into splitData, so the state cell
                    // can be updated without losing the drop target.
                    splitState.update(TabsDndDndOpenSplitDroppableClosure1x1x1x4x1x1)
                    // The change runs asynchronously, so the window layout is checked again inside
                    // it.
                    if (exists(windowLayout)) {
                        // A non-null targetPart means the drop asked for a new split; null means
                        // the tab goes into a group that already exists.
                        val selectedSplit = if (splitData.targetPart != null) {
                            logger.trace {
                                "dndOpenSplitDroppable openNewSplit splitData=${splitData}"
                            }
                            openNewSplit(splitData.split,
                                         splitData.layout,
                                         splitData.sourcePart,
                                         splitData.targetPart)
                        } else {
                            logger.trace {
                                val part = if (splitData.sourcePart == SplitPart.FIRST) "first" else "last"
                                "dndOpenSplitDroppable select $part split"
                            }
                            // FIRST takes the first child, and any other part takes the last;
                            // either child must be a TabGroupEntity or the cast fails.
                            if (splitData.sourcePart == SplitPart.FIRST) {
                                splitData.split.splits.first() as TabGroupEntity
                            } else {
                                splitData.split.splits.last() as TabGroupEntity
                            }
                        }

                        // The tab is detached from its old parent before being added, so it ends
                        // up in exactly one group.
                        detach(tab)
                        // The target group must belong to a window; the non-null assertion throws
                        // otherwise.
                        val newWindow = selectedSplit.window()!!
                        selectedSplit.addTab(this,
                                             tab,
                                             ShowOpts(
                                                 window = newWindow
                                             ))

                        // The window the drag started from, recorded in the drag data, may now be
                        // empty and close.
                        val tabWindow = data[DndTabWindowEntityKey] as WindowEntity?
                        val wasClosed = pluginScope.closeWindowIfNoTabsLeft(tabWindow, windowLayout.window)
                        if (!wasClosed) {
                            // Cleanup of the old parent runs only when the source window stayed
                            // open and the tab really changed parent.
                            if (tab.parent != data[DndTabParentEntityKey]) {
                                closeSplitAndHidePanelIfNeeded(data[DndTabParentEntityKey] as LayoutEntity?)
                            }
                        }
                    }
                }
            },
            close = false,
            key = DraggedTabEntityKey,
            content = {
                Spacer(Modifier.fillMaxSize())
            },
        )
    }
}
