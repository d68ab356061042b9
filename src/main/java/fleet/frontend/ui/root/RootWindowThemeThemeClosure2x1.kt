/*
 * Keeps a produced Theme state in step with the selected theme. Each (ThemeId, Long) pair emitted
 * by the StateFlow triggers a reload of that theme id against the default theme. A changed Long
 * with the same id still produces a new emission, and so a reload. A reload that returns null
 * leaves the previous theme in place.
 */
package fleet.frontend.ui.root

import androidx.compose.runtime.ProduceStateScope
import fleet.dock.api.ThemeId
import fleet.frontend.theme.reloadTheme
import fleet.themes.DefaultTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import noria.model.Theme

internal class RootWindowThemeThemeClosure2x1(
    private val selectedThemeState: StateFlow<Pair<ThemeId, Long>>,
    private val defaultTheme: DefaultTheme,
    private val produceStateScope: ProduceStateScope<Theme>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    selectedThemeState.collect(object : FlowCollector<Pair<ThemeId, Long>> {
      override suspend fun emit(pair: Pair<ThemeId, Long>) {
        val (themeId, _) = pair
        val theme = reloadTheme(themeId, defaultTheme)
        if (theme != null) {
          produceStateScope.value = theme
        }
      }
    })
  }
}
