// Stand-in for fleet.api's background progress: what a long task of the back end tells of itself while it runs.
package fleet.api

/** A task running in the background: its [title], the [fraction] done (0..1) when it is known, and [details] of its step. */
data class BackendProgress(
  val title: String,
  val fraction: Double? = null,
  val details: String? = null,
)
