package fleet.frontend.ui.tabs

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The height of a tab group's row of tabs. */
fun tabRowHeight(): Dp = 36.dp
