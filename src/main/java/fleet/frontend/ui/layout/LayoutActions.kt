/*
 * Defines the layout actions of the frontend: an enum of their ids, one builder per kind of
 * action, and layoutActions, which reports every id and registers the built actions. Each builder
 * first asks for its data keys. Its presenter then reads their values, sets the toggle state where
 * the action has one, and passes the values to a closure class that does the work when the action
 * is performed. Setting changes go through writeFrontendSetting, which can only be called with a
 * ChangeScope.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.actions.intentCallback
import fleet.frontend.actions.intentDynamic
import fleet.frontend.actions.reportedActions
import fleet.frontend.layout.FleetWindowFocusPlace
import fleet.frontend.navigation.closedPlaces
import fleet.frontend.settings.FrontendSettingsEntity
import fleet.frontend.settings.SettingsKey
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.ActionId
import noria.model.ActionToggle
import noria.model.buildAction
import noria.ui.core.InitiatorDataKey

/**
 * layoutActions reports every entry, so a constant added here is reported whether or not a builder
 * is registered for it.
 */
enum class LayoutActionIds {
  ToggleLeftPanel,
  ToggleRightPanel,
  ToggleBottomPanel,
  HideActivePanel,
  HideAllPanels,
  ZoomIn,
  ZoomOut,
  ResetZoom,
  ToggleAnimation,
  ToggleDistractionFreeMode,
  TogglePaintFlashing,
  ToggleUIInspector,
  RenameWorkspace,
  CloseTab,
  CloseTabsToTheRight,
  ReopenClosedTab,
  CloseAllTabs,
  CloseUnmodifiedTabs,
  CloseOtherTabs,
  PinTab;

  /**
   * Built from the constant's name, e.g. ToggleLeftPanel gives fleet.ToggleLeftPanel, so renaming
   * a constant changes its action id.
   */
  val id: ActionId = ActionId("fleet.$name")
}

/** Sets the user's [key] setting to [value]. */
internal fun <T> ChangeScope.writeFrontendSetting(key: SettingsKey<T>, value: T) {
  // When no settings entity is found, one is made with an empty map, so the write below has a map
  // to extend.
  val settings = FrontendSettingsEntity.singleOrNull()
                 ?: new(FrontendSettingsEntity) { it[FrontendSettingsEntity.ValuesAttr] = emptyMap() }
  // Adding the pair keeps the other keys and replaces any old value of the same key, e.g. {a=1}
  // plus (a to 2) gives {a=2}.
  settings[FrontendSettingsEntity.ValuesAttr] = settings.values + (key to value)
}

/**
 * One builder serves all three panel toggles; panelName also forms the title, e.g. "Left Panel"
 * gives "Toggle Left Panel".
 */
private fun togglePanelAction(id: LayoutActionIds, focusPlace: FleetWindowFocusPlace, panelName: String, pluginScope: PluginScope) =
  buildAction(id.id, "Toggle $panelName") {
    val windowLayout = required(FleetDataKeys.windowLayout)
    val initiator = optional(InitiatorDataKey)
    intentDynamic(LayoutActionsTogglePanelActionClosure1x1(windowLayout, focusPlace, panelName, pluginScope, initiator))
  }

private fun hideActivePanelAction(pluginScope: PluginScope) = buildAction(LayoutActionIds.HideActivePanel.id, "Hide Active Panel") {
  val windowLayout = required(FleetDataKeys.windowLayout)
  intentDynamic(LayoutActionsHideActivePanelActionClosure1x1(windowLayout, pluginScope))
}

private fun hideAllPanelsAction(pluginScope: PluginScope) = buildAction(LayoutActionIds.HideAllPanels.id, "Hide All Panels") {
  val windowLayout = required(FleetDataKeys.windowLayout)
  // Unlike hideActivePanelAction, no presenter logic runs here; the callback is set directly in
  // the plugin scope.
  intentCallback(pluginScope, LayoutActionsHideAllPanelsActionClosure1x1(windowLayout))
}

/**
 * factor is 1 for Zoom In, -1 for Zoom Out and null for Reset Zoom, as layoutActions passes it.
 */
private fun zoomAction(id: LayoutActionIds, name: String, factor: Int?) = buildAction(id.id, name) {
  callback(LayoutActionsZoomActionClosure1x1(factor))
}

private fun toggleAnimation() = buildAction(LayoutActionIds.ToggleAnimation.id, "Toggle UI Animations") {
  dynamic(LayoutActionsToggleAnimationClosure1x1)
}

private fun toggleDistractionFreeMode() = buildAction(LayoutActionIds.ToggleDistractionFreeMode.id, "Toggle Distraction-Free Mode") {
  dynamic(LayoutActionsToggleDistractionFreeModeClosure1x1)
}

private fun togglePaintFlashing(pluginScope: PluginScope) = buildAction(LayoutActionIds.TogglePaintFlashing.id, "Toggle Paint Flashing") {
  val window = required(FleetDataKeys.window)
  intentDynamic {
    // The window is read in the presenter, so toggled is the state when the action is presented,
    // and the closure acts on that value.
    val windowEntity = getValue(window)
    val toggled = windowEntity.repaintFlashingEnabled
    toggle = ActionToggle.fromBoolean(toggled)
    intentCallback(pluginScope, LayoutActionsTogglePaintFlashingClosure1x1x1(windowEntity, toggled))
  }
}

private fun toggleUIInspector(pluginScope: PluginScope) = buildAction(LayoutActionIds.ToggleUIInspector.id, "Toggle UI Inspector") {
  val window = required(FleetDataKeys.window)
  intentDynamic {
    val windowEntity = getValue(window)
    // Comparing with true makes a null value count as off.
    val toggled = windowEntity.uiInspectorEnabled == true
    toggle = ActionToggle.fromBoolean(toggled)
    intentCallback(pluginScope, LayoutActionsToggleUIInspectorClosure1x1x1(windowEntity, toggled))
  }
}

fun ContributionScope.layoutActions() {
  reportedActions { LayoutActionIds.entries.map { it.id } }
  // contributorScope is passed as the plugin scope to every builder that takes one.
  actions(
    togglePanelAction(LayoutActionIds.ToggleLeftPanel, FleetWindowFocusPlace.LeftPanel, "Left Panel", contributorScope),
    togglePanelAction(LayoutActionIds.ToggleRightPanel, FleetWindowFocusPlace.RightPanel, "Right Panel", contributorScope),
    togglePanelAction(LayoutActionIds.ToggleBottomPanel, FleetWindowFocusPlace.BottomPanel, "Bottom Panel", contributorScope),
    hideActivePanelAction(contributorScope),
    hideAllPanelsAction(contributorScope),
    zoomAction(LayoutActionIds.ZoomIn, "Zoom In", 1),
    zoomAction(LayoutActionIds.ZoomOut, "Zoom Out", -1),
    zoomAction(LayoutActionIds.ResetZoom, "Reset Zoom", null),
    toggleAnimation(),
    toggleDistractionFreeMode(),
    togglePaintFlashing(contributorScope),
    toggleUIInspector(contributorScope),
    buildAction(LayoutActionIds.RenameWorkspace.id, "Rename Workspace") {
      val window = required(FleetDataKeys.window)
      intentDynamic {
        intentCallback(contributorScope, LayoutActionsLayoutActionsClosure2x1x1(getValue(window)))
      }
    },
    buildAction(LayoutActionIds.CloseTab.id, "Close Tab", LayoutActionsLayoutActionsClosure3),
    buildAction(LayoutActionIds.CloseTabsToTheRight.id, "Close Tabs to the Right", LayoutActionsLayoutActionsClosure4),
    buildAction(LayoutActionIds.ReopenClosedTab.id, "Reopen Closed Tab") {
      val window = required(FleetDataKeys.window)
      val windowLayout = required(FleetDataKeys.windowLayout)
      dynamic {
        val placesToReopen = closedPlaces()
        val tabGroup = getValue(windowLayout).lastFocusedTabGroup
        // The callback is set only when there are closed places and the layout has a last focused
        // tab group; otherwise the action has nothing to perform.
        if (placesToReopen.isNotEmpty() && tabGroup != null) {
          callback {
            // The reopening runs in a coroutine launched on the callback's scope; the closure gets
            // the places, the callback's receiver, the window requirement and the tab group.
            coroutineScope.launch(block = LayoutActionsLayoutActionsClosure5x1x1x1(placesToReopen, this, window, tabGroup))
          }
        }
      }
    },
    buildAction(LayoutActionIds.CloseAllTabs.id, "Close All Tabs", LayoutActionsLayoutActionsClosure6),
    buildAction(LayoutActionIds.CloseUnmodifiedTabs.id, "Close Unmodified Tabs", LayoutActionsLayoutActionsClosure7),
    buildAction(LayoutActionIds.CloseOtherTabs.id, "Close All Tabs but Active", LayoutActionsLayoutActionsClosure8),
    buildAction(LayoutActionIds.PinTab.id, "Pin Tab", LayoutActionsLayoutActionsClosure11),
  )
}
