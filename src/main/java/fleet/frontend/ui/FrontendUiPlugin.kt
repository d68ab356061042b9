package fleet.frontend.ui

/** The plugin of this module: its scope is found with findPluginScope(FrontendUiPlugin). */
object FrontendUiPlugin
