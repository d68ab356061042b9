package fleet.frontend.ui.layout.window

import fleet.frontend.layout.TabEntity
import fleet.util.openmap.Key
import noria.ui.components.DragAndDropTransferState

/** The tab that a drag and drop transfer carries. */
val DraggedTabEntityKey: Key<TabEntity, DragAndDropTransferState> = Key("dragged-tab-entity")
