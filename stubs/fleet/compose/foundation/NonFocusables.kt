// Stand-in for fleet.compose.foundation's non-focusable modifier in its extension form.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties

/** This component takes no focus. */
fun Modifier.nonFocusable(): Modifier = focusProperties { canFocus = false }
