/*
 * Defines the actions that open the goto panel on one or more provider scopes. gotoAction passes
 * each id, name, alias list and scope list to showGotoProviderAction. Its presenter from
 * availableWith offers the action only while every scope it needs has a registered factory and its
 * extra condition holds. Some actions also change the context they pass on: Recent Files sets
 * RecentFilesOnly, and the two Switcher actions set Backward to false or true.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.FeatureFlags
import fleet.frontend.embeddingSearch
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.FleetActionIds

/** The ids of the actions that open the goto panel and that the platform does not name. */
object GotoPanelActionIds {
  /**
   * Used both as the trigger of the Go to Action tab and as the id that tab leaves out of its own
   * list.
   */
  val ShowGotoActionPanel: ActionId = ActionId("fleet.ShowGotoActionPanel")
  val ShowGotoFilePanel: ActionId = ActionId("fleet.ShowGotoFilePanel")
  val ShowRecentFilesPanel: ActionId = ActionId("fleet.ShowRecentFilesPanel")
  val ShowSwitcher: ActionId = ActionId("fleet.ShowSwitcher")
  val ShowSwitcherBackward: ActionId = ActionId("fleet.ShowSwitcherBackward")
  val FindInPath: ActionId = ActionId("fleet.FindInPath")
  val ReplaceInPath: ActionId = ActionId("fleet.ReplaceInPath")
  val FindInEmbeddings: ActionId = ActionId("fleet.FindInEmbeddings")
  val ShowRevealInPanel: ActionId = ActionId("fleet.ShowRevealInPanel")
}

/** Shows the action only where the providers of [scopes] are registered (and [enabled]). */
private fun availableWith(scopes: List<GotoProviderFactory.ID>, enabled: () -> Boolean = { true }): (ActionContext, ActionPresentation) -> ActionPresentation? =
  { _, presentation -> presentation.takeIf { enabled() && scopes.all { getFactory(it) != null } } }

/**
 * The presenter calls getFactory each time it runs, not once when the action is made. An action
 * whose provider is contributed later therefore shows up once the factory is registered.
 */
private fun gotoAction(id: ActionId, name: String, scopes: List<GotoProviderFactory.ID>,
                       nameAliases: List<String> = listOf(),
                       enabled: () -> Boolean = { true },
                       actionContextTransformer: ((ActionContext) -> ActionContext)? = null): Action =
  showGotoProviderAction(id, name, scopes, nameAliases = nameAliases, presenter = availableWith(scopes, enabled),
                         actionContextTransformer = actionContextTransformer)

/**
 * The alias "Command Palette" lets Go to Action find this entry under that name too, since its
 * matching checks aliases.
 */
val showGotoActionPanelAction: Action =
  gotoAction(GotoPanelActionIds.ShowGotoActionPanel, "Go to Action", listOf(BaseProviderIDs.gotoAction), listOf("Command Palette"))

val findInFilesAction: Action =
  gotoAction(GotoPanelActionIds.FindInPath, "Find in Files", listOf(BaseProviderIDs.findInPath), listOf("Find in Path"))

/**
 * enabled is a lambda, so the feature flag is read each time the presenter runs. With the flag
 * off, the action is hidden even when its provider is registered.
 */
val findInEmbeddingsAction: Action =
  gotoAction(GotoPanelActionIds.FindInEmbeddings, "Find with AI", listOf(InternalFeatureProviderIDs.findInEmbeddings),
             enabled = { FeatureFlags.embeddingSearch })

/**
 * Its scope is the replace factory id of FindInPathProvider, so it shows only when that factory is
 * registered.
 */
val replaceInFilesAction: Action =
  gotoAction(GotoPanelActionIds.ReplaceInPath, "Replace in Files", listOf(FindInPathProvider.replaceFactoryID), listOf("Replace in Path"))

val showGotoFilePanelAction: Action =
  gotoAction(GotoPanelActionIds.ShowGotoFilePanel, "Go to File", listOf(BaseProviderIDs.gotoFile))

/**
 * Same scope as Go to File. Only RecentFilesOnly in the context differs, and FileProvider reads it
 * to skip the workspace walk.
 */
val showRecentFilesPanelAction: Action =
  gotoAction(GotoPanelActionIds.ShowRecentFilesPanel, "Recent Files", listOf(BaseProviderIDs.gotoFile),
             actionContextTransformer = { it.put(RecentFilesOnly, true) })

/**
 * The forward and backward Switcher actions open the same scope and differ only in the Backward
 * value they put in the context.
 */
val showSwitcherAction: Action =
  gotoAction(GotoPanelActionIds.ShowSwitcher, "Switcher", listOf(BaseProviderIDs.switcher), listOf("Recent Tabs"),
             actionContextTransformer = { it.put(Backward, false) })

val showSwitcherActionBackward: Action =
  gotoAction(GotoPanelActionIds.ShowSwitcherBackward, "Switcher (Backward)", listOf(BaseProviderIDs.switcher),
             actionContextTransformer = { it.put(Backward, true) })

/**
 * Platform ids from FleetActionIds are used through their id property, with the same availability
 * check as the others.
 */
val showGotoToolPanelAction: Action =
  gotoAction(FleetActionIds.ShowGotoToolPanel.id, "Tools", listOf(BaseProviderIDs.gotoTool), listOf("Go to Tool"))

val showGotoLinePanelAction: Action =
  gotoAction(FleetActionIds.ShowGotoLinePanel.id, "Go to Line", listOf(GotoLineProvider.ID), listOf("Line:Column"))

val showRevealInPanelAction: Action =
  gotoAction(GotoPanelActionIds.ShowRevealInPanel, "Reveal In\u2026", listOf(RevealInGotoProvider.ID))

val showGotoThemePanelAction: Action =
  gotoAction(FleetActionIds.ShowGotoThemePanel.id, "Color Theme\u2026", listOf(GotoThemeProvider.ID), listOf("Theme"))
