package fleet.frontend.ui.layout.window

import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.WindowEntity
import fleet.util.openmap.Key
import noria.ui.components.DragAndDropTransferState

/** The layout entity (a tab group) that the dragged tab was in when the drag started. */
val DndTabParentEntityKey: Key<LayoutEntity?, DragAndDropTransferState> = Key("dragged-tab-parent")

/** How many tabs the dragged tab's group had when the drag started. */
val DndTabParentInitialTabsCountKey: Key<Int, DragAndDropTransferState> = Key("dragged-tab-parent-initial-tabs-count")

/** The window the dragged tab came from. */
val DndTabWindowEntityKey: Key<WindowEntity?, DragAndDropTransferState> = Key("dragged-tab-window")
