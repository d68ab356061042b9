// Stand-in for fleet.compose.theme.components.modifiers' click handler: a click runs the handler with the focus data
// of the component.
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.Modifier
import noria.ui.events.HandlerScope
import noria.ui.events.onClick

fun Modifier.clickable(onClick: HandlerScope.() -> Unit): Modifier = onClick(1) { scope, change ->
  change.consume()
  scope.onClick()
}
