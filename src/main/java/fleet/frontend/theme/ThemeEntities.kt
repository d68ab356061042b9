package fleet.frontend.theme

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.dock.api.ThemeId
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.ui.layout.writeFrontendSetting
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.new
import fleet.themes.DefaultTheme
import fleet.themes.LightTheme
import kotlinx.coroutines.flow.MutableStateFlow

/** The id of the choice "the theme follows the OS's light or dark mode". */
val SYNC_WITH_OS: ThemeId = ThemeId("sync-with-os")

/** A theme the user can switch to. */
data class ThemeEntity(override val eid: Int) : Entity {
  val themeId: ThemeId by themeIdAttr
  val name: String by nameAttr

  companion object : EntityType<ThemeEntity>(ThemeEntity::class, ::ThemeEntity) {
    val themeIdAttr = requiredTransient<ThemeId>("themeId")
    val nameAttr = requiredTransient<String>("name")
  }
}

/** The themes of this build: its default (dark) theme and the light one. */
fun ContributionScope.themeEntities() {
  // The ids must be DefaultTheme.id and LightTheme.id so that reloadTheme finds these themes. The
  // names are what the user sees.
  new(ThemeEntity) {
    it[ThemeEntity.themeIdAttr] = ThemeId(DefaultTheme.id)
    it[ThemeEntity.nameAttr] = "Dark"
  }
  new(ThemeEntity) {
    it[ThemeEntity.themeIdAttr] = ThemeId(LightTheme.id)
    it[ThemeEntity.nameAttr] = "Light"
  }
}

/** Makes [themeId] the theme of the program (and the user's theme setting); an id of no theme changes nothing. */
suspend fun switchToTheme(themeId: ThemeId) {
  val known = change {
    // The check and the write share one change, so the setting is written only for a theme that
    // exists in that snapshot.
    val known = ThemeEntity.all().any { it.themeId == themeId }
    if (known) writeFrontendSetting(FleetFrontendSettingsKeys.theme, themeId.id)
    known
  }
  // The cast holds because selectedThemeState is created as a MutableStateFlow. The time makes
  // picking the same theme again emit a new value.
  if (known) (selectedThemeState as MutableStateFlow).value = themeId to System.currentTimeMillis()
}
