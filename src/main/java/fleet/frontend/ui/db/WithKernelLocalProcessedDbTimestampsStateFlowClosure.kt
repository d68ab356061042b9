/*
 * Default for a composition local: reading it when no timestamps flow was provided throws
 * IllegalStateException.
 */
package fleet.frontend.ui.db

import kotlinx.coroutines.flow.StateFlow

internal object WithKernelLocalProcessedDbTimestampsStateFlowClosure : () -> StateFlow<ProcessedDbTimestamps> {
  override fun invoke(): StateFlow<ProcessedDbTimestamps> = error("LocalProcessedDbTimestampsStateFlow is not provided")
}
