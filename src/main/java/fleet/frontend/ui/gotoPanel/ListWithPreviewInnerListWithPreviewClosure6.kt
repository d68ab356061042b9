package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.MutableState
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.plugins.PluginScope

/** On leaving the list with preview: deletes the views made for the preview. */
internal class ListWithPreviewInnerListWithPreviewClosure6(
  private val preview: MutableState<List<ViewEntity<*>>>,
  private val pluginScope: PluginScope,
) : () -> Unit {
  override fun invoke() {
    // The list is read now; views added to the preview afterwards are not deleted.
    pluginScope.changeAsync(ListWithPreviewInnerListWithPreviewClosure6x1(preview.value))
  }
}
