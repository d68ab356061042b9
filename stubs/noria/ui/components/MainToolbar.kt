// Stand-in for noria.ui.components' main toolbar style: the classic window header, or the new one whose popups open
// in a control center.
package noria.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

enum class MainToolbar { Classic, New }

object IslandsLayoutLocals {
  val LocalMainToolbarStyle: ProvidableCompositionLocal<MainToolbar> = staticCompositionLocalOf { MainToolbar.Classic }
  val LocalTabsStyle: ProvidableCompositionLocal<TabsStyle> = staticCompositionLocalOf { TabsStyle.New }
}
