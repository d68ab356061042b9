package fleet.frontend.ui.root

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.text.FontSmoothing
import fleet.compose.theme.text.FontRasterSettingsFleetDefaults
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.NoriaContext

internal object RootWithWindowFontRasterSettingsClosure : Function1<NoriaContext, FontRasterizationSettings> {
  override fun invoke(cell: NoriaContext) = FontRasterizationSettings(
      queryFrontendSettings(FleetFrontendSettingsKeys.fontEdging) as FontSmoothing,
      queryFrontendSettings(FleetFrontendSettingsKeys.fontHinting) as FontHinting,
      queryFrontendSettings(FleetFrontendSettingsKeys.allowSubpixelFontPositioning) as Boolean,
      FontRasterSettingsFleetDefaults.defaultForCurrentPlatform().autoHintingForced
  )
}
