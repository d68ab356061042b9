/*
 * Builds font rasterization settings from the frontend settings for edging, hinting and subpixel
 * positioning, queried on each invocation; the context argument is not used.
 */
package fleet.frontend.ui.root

import androidx.compose.ui.text.FontRasterizationSettings
import fleet.compose.theme.text.FontRasterSettingsFleetDefaults
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.NoriaContext

internal object RootWithWindowFontRasterSettingsClosure : Function1<NoriaContext, FontRasterizationSettings> {
  /**
   * Auto-hinting is not read from settings here; it takes the current platform's default value.
   */
  override fun invoke(context: NoriaContext) = FontRasterizationSettings(
      queryFrontendSettings(FleetFrontendSettingsKeys.fontEdging),
      queryFrontendSettings(FleetFrontendSettingsKeys.fontHinting),
      queryFrontendSettings(FleetFrontendSettingsKeys.allowSubpixelFontPositioning),
      FontRasterSettingsFleetDefaults.defaultForCurrentPlatform().autoHintingForced
  )
}
