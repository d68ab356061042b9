package fleet.frontend

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontSmoothing
import fleet.frontend.settings.SettingsKey

object FleetFrontendSettingsKeys {
  val fontEdging: SettingsKey<FontSmoothing> = SettingsKey("font.edging", FontSmoothing.AntiAlias)
  val fontHinting: SettingsKey<FontHinting> = SettingsKey("font.hinting", FontHinting.Slight)
  val allowSubpixelFontPositioning: SettingsKey<Boolean> = SettingsKey("font.subpixelPositioning", true)
  val showEmptyWorkspaceOnLastClosedWindow: SettingsKey<Boolean> = SettingsKey("window.showEmptyWorkspaceOnLastClosed", false)
  val safeQuitting: SettingsKey<Boolean> = SettingsKey("safeQuitting", false)
}
