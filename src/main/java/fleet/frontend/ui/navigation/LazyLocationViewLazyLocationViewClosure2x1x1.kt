/*
 * Builds the error row for a lazy location: an error icon, a 4 dp spacer, then the tab entity's
 * error message in the theme's primary text colour.
 */
package fleet.frontend.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.icons.IconKeys
import noria.NoriaContext
import noria.composable

internal class LazyLocationViewLazyLocationViewClosure2x1x1(private val tabEntity: LazyLocationViewTabEntity) : (RowScope) -> Unit {
  /**
   * The cast requires the row scope to also be a NoriaContext; any other RowScope throws
   * ClassCastException.
   */
  override fun invoke(row: RowScope) = (row as NoriaContext).composable {
    Icon(IconKeys.error)
    Spacer(Modifier.width(4.dp))
    // The text is read from the entity's errorMessage field when this block runs.
    UiText(tabEntity.errorMessage, color = theme[ThemeKeys.textPrimary])
  }
}
