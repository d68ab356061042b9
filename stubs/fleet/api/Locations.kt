// Stand-in for fleet.api's locations: a place in a file, a location a provider resolves later, and RPC results.
package fleet.api

/** A place to navigate to. */
sealed interface Location {
  /** [offset] in the file at [fileAddress] (its start when null). */
  data class File(val fileAddress: FileAddress, val offset: Long? = null) : Location
  data object Unknown : Location
}

/** A location that the provider [providerId] resolves on demand; [title] names it meanwhile. */
data class LazyLocation(val providerId: String, val title: String, val data: String = "")

/** The result of a call to a back-end service. */
sealed class RpcResult<out T> {
  data class Success<T>(val value: T) : RpcResult<T>()
  data class Failure(val message: String) : RpcResult<Nothing>()
}
