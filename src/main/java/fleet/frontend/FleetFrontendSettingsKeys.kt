package fleet.frontend

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontSmoothing
import fleet.frontend.settings.SettingsKey
import fleet.themes.DefaultTheme

/**
 * Each key pairs the name it is stored under with the value used when the user set none.
 */
object FleetFrontendSettingsKeys {
  val fontEdging: SettingsKey<FontSmoothing> = SettingsKey("font.edging", FontSmoothing.AntiAlias)
  val fontHinting: SettingsKey<FontHinting> = SettingsKey("font.hinting", FontHinting.Slight)
  val allowSubpixelFontPositioning: SettingsKey<Boolean> = SettingsKey("font.subpixelPositioning", true)
  val showEmptyWorkspaceOnLastClosedWindow: SettingsKey<Boolean> = SettingsKey("window.showEmptyWorkspaceOnLastClosed", false)
  /**
   * Off unless the user turns it on.
   */
  val safeQuitting: SettingsKey<Boolean> = SettingsKey("safeQuitting", false)
  /** A folder of a places tree that holds only one folder is shown with it in one row. */
  val mergeDirectoriesInPlacesTree: SettingsKey<Boolean> = SettingsKey("places.mergeDirectories", true)
  /**
   * Animations are on unless the user turns them off.
   */
  val animationEnabled: SettingsKey<Boolean> = SettingsKey("ui.animationEnabled", true)
  /** How much larger than its own size the UI is drawn. */
  val zoomLevel: SettingsKey<Float> = SettingsKey("ui.zoomLevel", 1f)
  /** The id of the user's color theme. */
  val theme: SettingsKey<String> = SettingsKey("theme", DefaultTheme.id)
}

/** The zoom levels that zooming in and out steps through, in order. */
val zoomValues: FloatArray = floatArrayOf(0.5f, 0.67f, 0.75f, 0.8f, 0.9f, 1f, 1.1f, 1.25f, 1.5f, 1.75f, 2f, 2.5f, 3f)

