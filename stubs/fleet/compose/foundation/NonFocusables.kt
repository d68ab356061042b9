// Stand-in for fleet.compose.foundation's non-focusable modifier, in its extension and its function form.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties

/** This component takes no focus. */
fun Modifier.nonFocusable(): Modifier = focusProperties { canFocus = false }

/** [modifier], whose component and what is under it does not take the focus by a click or Tab. */
@JvmName("nonFocusableOf")
fun nonFocusable(modifier: Modifier): Modifier = modifier.focusProperties { canFocus = false }
