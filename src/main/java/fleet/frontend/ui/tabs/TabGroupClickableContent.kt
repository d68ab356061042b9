/*
 * Renders a tab group's body as a Noria callback. When a tab is active it shows the group's normal
 * view; otherwise it shows a clickable empty placeholder that dispatches changeParentAction
 * asynchronously through the current plugin scope. In the main panel the placeholder holds an
 * editor empty state or a shortcuts table only under set conditions, and otherwise an empty focus
 * target. Other panels show an optional icon and title, a hint and a new-tab dropdown.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.placeholderFocusTarget
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.theme
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.lastFocusedPanel
import fleet.frontend.layout.windowPanel
import fleet.frontend.ui.layout.EditorEmptyState
import fleet.frontend.ui.layout.emptyTabsPlaceholder
import fleet.frontend.ui.layout.shortcutsTable
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.memo
import noria.ui.components.clickable
import noria.ui.withModifier

internal class TabGroupClickableContent(
  private val tabGroup: TabGroupEntity,
  private val window: WindowRootLayoutEntity,
  private val hasSplitSibling: Boolean,
  private val focusRequester: FocusRequester,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      // A non-null active tab skips the placeholder path entirely.
      if (tabGroup.active != null)
        tabGroupInner(tabGroup)
      else {
        // The scope is read here, while the context is available, so the click handler can use it
        // when it runs later.
        val pluginScope: PluginScope = getCurrent(LocalPluginScope)
        clickable({
          pluginScope.changeAsync(changeParentAction(tabGroup, window))
        }) {
          val panel = tabGroup.windowPanel()
          // parent of the layout entity currently being dragged, if any
          val dragParent: LayoutEntity? = memo { currentDragParent() }
          if (panel == WindowPanel.Main) {
            emptyTabsPlaceholder(tabGroup, mainPlaceholderContent, hasSplitSibling) {
              // The hint shows only when this group sits in the last focused panel, that panel
              // does not have exactly two splits, and this group is not the dragged entity's
              // parent. With two splits, for example, the focus target is rendered instead.
              if (tabGroup.parent == window.lastFocusedPanel && window.lastFocusedPanel.splits.size != 2 && dragParent != tabGroup) {
                if (IslandsLayoutKeys.editorEmptyState.current) {
                  EditorEmptyState(tabGroup)
                } else
                  shortcutsTable()
              }
              else
                withModifier(Modifier.placeholderFocusTarget {
                  focusRequester.requestFocus()
                }) {}
            }
          }
          else {
            emptyTabsPlaceholder(tabGroup, otherPlaceholderContent, hasSplitSibling) {
              // Content is hidden while an entity from this group is being dragged.
              if (dragParent != tabGroup) {
                Column {
                  // Icon and title are optional per panel, and each spacer is added only with its
                  // element.
                  icon(panel)?.let {
                    Icon(it, DpSize(24.dp, 24.dp))
                    Spacer(Modifier.height(20.dp))
                  }
                  title(panel)?.let {
                    UiText(it, style = TextStyleKeys.header3, paragraphStyle = NoriaParagraphStyle.Left)
                    Spacer(Modifier.height(4.dp))
                  }
                  UiText("Open new tool or drag-n-drop tool from other panels", color = theme[ThemeKeys.textTertiary], paragraphStyle = NoriaParagraphStyle.Left)
                  Spacer(Modifier.height(12.dp))
                  newTabDropdownButton(tabGroup)
                }
              }
            }
          }
        }
      }
    }
  }
}
