/*
 * Opens a preview for one item by resolving it to a view location and navigating there without
 * taking focus, with the given window as the preview tab target. The opened view is then recorded
 * in the shared preview state.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.MutableState
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import fleet.navigation.common.api.ViewLocation
import kotlinx.coroutines.job
import kotlin.coroutines.coroutineContext
import noria.ClosureContext

internal class ListWithPreviewInnerListWithPreviewClosure9(
  private val actualNavFn: suspend (ClosureContext, Any?) -> ViewLocation?,
  private val window: WindowEntity,
  private val previewState: MutableState<List<ViewEntity<*>>>,
) : suspend (Any?) -> ViewEntity<*>? {
  override suspend fun invoke(item: Any?): ViewEntity<*>? {
    // Returns null when the item has no location. Otherwise a non-null view is appended to the
    // existing previews rather than replacing them, and navigation is tied to the current
    // coroutine's job.
    return actualNavFn(
      ClosureContext,
      item
    )?.let { loc ->
      navigate(
        loc,
        ShowOpts(
          focus = false,
          previewTabTarget = window,
        ),
        coroutineContext.job,
      ).also { view ->
        previewState.value = previewState.value + listOfNotNull(view)
      }

    }
  }
}
