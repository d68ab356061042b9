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

internal class LazyLocationViewLazyLocationViewClosure2x1x1(private val tabEntity: LazyLocationViewTabEntity) : (RowScope) -> Unit {
  @Composable
  override fun invoke(row: RowScope) {
    row.Icon(IconKeys.error)
    row.Spacer(Modifier.width(4.dp))
    row.UiText(tabEntity.errorMessage, color = row.theme[ThemeKeys.textPrimary])
  }
}
