/*
 * Renders a tab's header as a clickable view and as a width-capped thumbnail, and builds a header
 * state from a tab. The thumbnail reuses the header renderer. It passes a state with hovered and
 * dragged both forced on, and marks the header as a preview when the tab is its group's preview.
 * Clicks go to a closure that holds the plugin scope and the tab.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.layout.isActiveTab
import fleet.frontend.layout.tabGroup
import fleet.frontend.LocalPluginScope
import fleet.frontend.navigation.viewClosingPolicy

import noria.NoriaContext
import noria.model.Propagate
import noria.ui.components.clickable
import noria.ui.core.boundary
import noria.ui.withModifier

public fun NoriaContext.renderTabEntityHeader(tab: TabEntity, state: ViewHeaderState, isPreview: Boolean = false) {
  noria.impl.Runtime.enterScope(this, 2152)
  boundary {
    // The plugin scope is read inside the boundary, so the click closure captures the scope
    // current when the header is rendered.
    val pluginScope = getCurrent(LocalPluginScope)
    noria.impl.Runtime.enterScope(this, 2151)
    clickable(
      onClick = RenderTabHeaderRenderTabEntityHeaderClosure1x1(pluginScope, tab),
      propagate = Propagate.CONTINUE,
    ) {
      tabEntityHeaderView(tab, state, isPreview)
    }
    noria.impl.Runtime.exitScope(this)
  }
  noria.impl.Runtime.exitScope(this)
}

public fun NoriaContext.renderTabEntityThumbnail(tab: TabEntity, width: Dp) {
  noria.impl.Runtime.enterScope(this, 2155)
  boundary {
    val tabGroup = tab.tabGroup
    noria.impl.Runtime.enterScope(this, 2154)
    withModifier(Modifier.widthIn(max = width)) {
      noria.impl.Runtime.enterScope(this, 2153)
      // A tab with no group is never shown as a preview, because null == tab is false.
      renderTabEntityHeader(tab, tab.state(true, true), tabGroup?.preview == tab)
      noria.impl.Runtime.exitScope(this)
    }
    noria.impl.Runtime.exitScope(this)
  }
  noria.impl.Runtime.exitScope(this)
}

/**
 * The last argument negates isPinned, so a pinned tab passes false there while an unpinned one
 * passes true.
 */
public fun TabEntity.state(hovered: Boolean, dragged: Boolean): ViewHeaderState {
  return ViewHeaderState(
    this@state.isActiveTab(),
    this@state.isFocused(),
    hovered,
    dragged,
    !this@state.isPinned,
  )
}
