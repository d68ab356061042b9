package fleet.frontend

/** How the goto panel looks: [Old] (upper-case tabs, wider padding, shortcut labels) or [New]. */
enum class GotoPanelStyle { Old, New }

/** The style of the goto panel, read anywhere (also outside a composition): the system property fleet.gotoPanel.style. */
object GotoPanelStyleKey {
  /**
   * Read once, when the object is first used; later changes to the property are ignored. Only the
   * exact, case-sensitive "Old" selects Old; unset or any other value gives New.
   */
  val current: GotoPanelStyle = if (System.getProperty("fleet.gotoPanel.style") == "Old") GotoPanelStyle.Old else GotoPanelStyle.New
}

/**
 * The receiver is ignored; every call returns the same object.
 */
val IslandsLayoutKeys.gotoPanelStyleKey: GotoPanelStyleKey get() = GotoPanelStyleKey

/** The goto panel shows the Find with AI tab (system property fleet.goto.embeddingSearch). */
val FeatureFlags.embeddingSearch: Boolean get() = System.getProperty("fleet.goto.embeddingSearch").toBoolean()

/** The plugin of the front end, whose scope the goto panel's actions run in. */
val FrontendPlugin: Any get() = fleet.frontend.ui.FrontendUiPlugin
