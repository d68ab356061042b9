/*
 * Draws the rendering-info tab from the groups returned by collectRenderingInfo(), where each
 * group is a sequence of key/value pairs. Each pair becomes one text row, and a 4dp spacer follows
 * every group. A Copy To Clipboard button below the list passes the same info, the plugin scope
 * and the window manager to UIInspectorRenderingInfoTabClosure1x1x1x2, which serves as its click
 * handler.
 */
package fleet.frontend.ui.internal.inspector

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.LocalPluginScope
import noria.NoriaContext
import noria.ui.loop.LocalWindowManager

internal object UIInspectorRenderingInfoTabClosure : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      val pluginScope = getCurrent(LocalPluginScope)
      val windowManager = getCurrent(LocalWindowManager)
      // The info is collected once per invocation, so the button handler gets exactly the groups
      // drawn in this pass.
      val info = collectRenderingInfo()

      Row(modifier = Modifier.fillMaxHeight().padding(8.dp), propagateMinConstraints = true) {
        Column {
          info.forEach {
            it.forEach { (key, value) ->
              Row {
                UiText(key, style = TextStyleKeys.Default)
                // A null value shows the key alone, with no colon.
                if (value != null) {
                  UiText(": ", style = TextStyleKeys.Default)
                  UiText(value, style = TextStyleKeys.DefaultSemiBold)
                }
              }
            }
            Spacer(Modifier.height(4.dp))
          }
          Spacer(Modifier.height(4.dp))
          Button(
            text = "Copy To Clipboard",
            onClick = UIInspectorRenderingInfoTabClosure1x1x1x2(info, pluginScope, windowManager),
          )
        }
      }
    }
  }
}
