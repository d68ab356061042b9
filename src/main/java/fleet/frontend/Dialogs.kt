package fleet.frontend

import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.Entity
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.DialogKey
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext

/**
 * Key under which the dialog renderers are contributed to the plugin scope.
 */
private object DialogRenderers

private class DialogRenderer<T : Entity, D>(
  val key: DialogKey<T>,
  val extract: (T) -> D,
  val render: @Composable NoriaContext.(D, DialogEntity<T>) -> Unit,
)

/** Registers how the dialogs of [key] are drawn: [render] gets what [extract] takes from the dialog's entity, and the dialog. */
fun <T : Entity, D> ContributionScope.dialogRenderer(
  key: DialogKey<T>,
  extract: (T) -> D,
  render: @Composable NoriaContext.(D, DialogEntity<T>) -> Unit,
) = contribute(DialogRenderers, DialogRenderer(key, extract, render))

/** Draws the content of [dialog] with the renderer registered for its key. */
@Composable
fun <T : Entity> NoriaContext.renderDialog(dialog: DialogEntity<T>) {
  /**
   * The cast holds because dialogRenderer ties a DialogKey<T> to a renderer of that T, and only a
   * renderer with this dialog's key passes the filter. When the same key is registered twice, the
   * last registration wins; with none, nothing is drawn.
   */
  @Suppress("UNCHECKED_CAST")
  val renderer = getCurrent(LocalPluginScope).contributionScope.get<DialogRenderer<*, *>>(DialogRenderers)
    .lastOrNull { it.key === dialog.key } as DialogRenderer<T, Any?>? ?: return
  /**
   * The value extract returns from the dialog's data goes straight to render.
   */
  renderer.render(this, renderer.extract(dialog.data), dialog)
}
