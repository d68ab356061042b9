package fleet.frontend.ui.db

import kotlinx.coroutines.flow.StateFlow
import noria.model.DataKey

/** How far the UI has come with the kernel's snapshots: seen, rendered, and drawn in a completed frame. */
data class ProcessedDbTimestamps(
  val dbTimestamp: Long,
  val renderedTimestamp: Long,
  val completedTimestamp: Long,
) {
  companion object {
    /**
     * The starting value, before any snapshot has been seen.
     */
    val ZERO: ProcessedDbTimestamps = ProcessedDbTimestamps(0, 0, 0)
    /**
     * The key under which the UI's progress is published as a StateFlow.
     */
    val processedDbTimestampsStateFlowDataKey: DataKey<StateFlow<ProcessedDbTimestamps>> =
      DataKey("processedDbTimestampsStateFlow")
  }
}
