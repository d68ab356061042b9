// Stand-in for the in-house fleet.util.async flow operators.
package fleet.util.async

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.time.Duration

/** While the collector is busy, values that come in are reduced into one with [reduce]. */
fun <T> Flow<T>.conflateReduce(reduce: (T, T) -> T): Flow<T> = flow {
  coroutineScope {
    val channel = Channel<T>(Channel.UNLIMITED)
    launch {
      collect { channel.send(it) }
      channel.close()
    }
    while (true) {
      val next = channel.receiveCatching()
      if (next.isClosed) break
      var value = next.getOrThrow()
      while (true) value = reduce(value, channel.tryReceive().getOrNull() ?: break)
      emit(value)
    }
  }
}

/** Emits at most one value per [duration], always the latest, and the last one in the end. */
fun <T> Flow<T>.throttleLatest(duration: Duration): Flow<T> = channelFlow {
  val latest = Channel<T>(Channel.CONFLATED)
  launch {
    collect { latest.send(it) }
    latest.close()
  }
  for (value in latest) {
    send(value)
    delay(duration)
  }
}
