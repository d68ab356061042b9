// Stand-in for the in-house fleet.kernel.plugins: a plugin's coroutine scope over the kernel, and the registry
// of contributions (actions, renderers, view types...) that registration functions fill and the program reads.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.KernelContextElement
import fleet.kernel.Transactor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PluginScope(override val coroutineContext: CoroutineContext) : CoroutineScope {
  val transactor: Transactor get() = coroutineContext[KernelContextElement]!!.transactor

  /** What the plugin's registration functions contributed. */
  val contributionScope: ContributionScope by lazy { ContributionScope(this) }

  private val pending = Channel<() -> Unit>(Channel.UNLIMITED)
  private val worker by lazy { launch { for (run in pending) run() } }

  /** Runs [change] as a transaction on the kernel without waiting for it; the transactions run in the order asked. */
  fun <T> changeAsync(change: ChangeScope.() -> T): Deferred<T> {
    val result = CompletableDeferred<T>(coroutineContext[Job])
    worker
    pending.trySend { result.completeWith(runCatching { transactor.changeSync(change) }) }
    return result
  }
}

/** The registry that registration functions fill; [get] reads what was contributed under a key. */
class ContributionScope(val contributorScope: PluginScope) {
  private val contributions = LinkedHashMap<Any, MutableList<Any?>>()

  fun contribute(key: Any, value: Any?) {
    synchronized(contributions) { contributions.getOrPut(key) { ArrayList() }.add(value) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: Any): List<T> = synchronized(contributions) { contributions[key]?.toList() ?: emptyList() } as List<T>
}

private val pluginScopes = HashMap<Any, PluginScope>()

fun registerPluginScope(plugin: Any, scope: PluginScope) {
  synchronized(pluginScopes) { pluginScopes[plugin] = scope }
}

fun findPluginScope(plugin: Any): PluginScope = synchronized(pluginScopes) { pluginScopes[plugin] } ?: error("plugin $plugin is not started")
