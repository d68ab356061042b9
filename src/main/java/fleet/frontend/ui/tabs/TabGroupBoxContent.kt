/*
 * Lays out a tab group's box: a row holding the drag-and-drop tab strip, then, when the add-tool
 * button is enabled, a spacer of addToolGapSize and a sticky add-tool button overlaid on the whole
 * box.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import fleet.compose.theme.components.ScrollTarget
import fleet.frontend.layout.TabGroupEntity
import fleet.util.AtomicRef
import noria.NoriaContext

internal class TabGroupBoxContent(
  private val tabGroup: TabGroupEntity,
  private val tabsDndState: TabsDndState,
  private val alwaysShowCloseButton: MutableState<Boolean>,
  private val isHovered: State<Boolean>,
  private val activeTabScrollTarget: MutableState<ScrollTarget?>,
  private val activeTabCoordinatesRef: MutableState<AtomicRef<LayoutCoordinates?>>,
  private val isAddToolButtonVisible: Boolean,
) : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    // The cast throws ClassCastException if a BoxScope that is not a NoriaBoxScope is passed.
    val boxScope = boxScope as noria.NoriaBoxScope
    with(boxScope) {
      Row(boxScope) {
        // Close buttons show only when the shared flag is set and the group is hovered; flag true
        // with hover false gives false.
        DndTabGroup(
          tabGroupEntity = tabGroup,
          dndState = tabsDndState,
          alwaysShowCloseButton = alwaysShowCloseButton.value && isHovered.value,
          activeTabCoordinatesRef = activeTabCoordinatesRef,
          activeTabScrollTarget = activeTabScrollTarget,
        )

        if (isAddToolButtonVisible) {
          Spacer(Modifier.width(addToolGapSize))
        }
      }

      if (isAddToolButtonVisible) {
        // With matchParentSize, the button takes the box's size without setting it, so the row
        // alone sizes the box.
        StickyButton(modifier = Modifier.matchParentSize()) { addToolButton(tabGroup = tabGroup) }
      }
    }
  }
}
