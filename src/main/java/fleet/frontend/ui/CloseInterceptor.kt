package fleet.frontend.ui

/** What is being closed: the whole application, or the workspace with its last window. */
enum class CloseType { APPLICATION, WORKSPACE }

/**
 * With CANCEL_CLOSE the close stops; the interceptor may still call close itself later.
 */
enum class CloseInterceptorResult { CONTINUE, CANCEL_CLOSE }

/** Asked before a close goes on; [close] lets it finish the close later by itself. */
interface CloseInterceptor {
  fun handle(close: () -> Unit): CloseInterceptorResult
}

/**
 * Each entry holds the order, then the interceptor with the close types it applies to.
 */
private val closeInterceptors = ArrayList<Pair<Int, Pair<CloseInterceptor, Set<CloseType>>>>()

fun registerCloseInterceptor(interceptor: CloseInterceptor, types: Set<CloseType> = CloseType.entries.toSet(), order: Int = 0) {
  synchronized(closeInterceptors) { closeInterceptors.add(order to (interceptor to types)) }
}

/** The interceptors of a close of [type], in their order. */
fun sortedInterceptors(type: CloseType): List<CloseInterceptor> = synchronized(closeInterceptors) {
  // Lower orders come first. sortedBy is stable, so equal orders keep their registration order.
  closeInterceptors.filter { type in it.second.second }.sortedBy { it.first }.map { it.second.first }
}
