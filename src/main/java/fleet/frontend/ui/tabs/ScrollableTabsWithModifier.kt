/*
 * Renders a tab group's scrollable content inside a drag-and-drop wrapper and passes on the
 * wrapper's drag state.
 */
package fleet.frontend.ui.tabs

import fleet.frontend.layout.TabGroupEntity

import noria.NoriaContext

fun NoriaContext.scrollableTabsWithModifier(tabGroup: TabGroupEntity) {
  tabsDndDroppableWrapper(tabGroup) { tabsDndState ->
    scrollableTabsDndContent(tabGroup, tabsDndState)
  }
}
