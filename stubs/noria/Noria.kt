// Stand-in for the in-house noria core, over Compose's own composition: a NoriaContext is a handle on the
// current Composer; lambdas are restartable groups, state cells are Compose states, and the lowered calls
// (Runtime.enterScope/exitScope, loadAny/storeAny) are the Composer's own group and slot calls.
@file:OptIn(InternalComposeApi::class)

package noria

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.atomic.AtomicInteger

interface ReadScope {
  fun <T> read(cell: Cell<T>): T = with(cell) { read() }
  val <T> Cell<T>.current: T get() = read(this)
}

interface Cell<out T> {
  fun ReadScope.read(): T
}

interface StateCell<T> : Cell<T> {
  fun update(f: (T) -> T)
}

fun <T> StateCell<T>.set(value: T) = update { value }

object NonReactiveReadScope : ReadScope

fun <T> Cell<T>.readNonReactive(): T = NonReactiveReadScope.read(this)

class MutableStateCell<T>(val state: MutableState<T>) : StateCell<T> {
  override fun ReadScope.read(): T = state.value
  override fun update(f: (T) -> T) {
    state.value = f(state.value)
  }
}

/** Intercepts the run of every [lambda] under it. */
interface LambdaInterceptor {
  fun <T> execute(id: Int, invalidate: (Any) -> Unit, block: () -> T): T
  fun destroy(id: Int, f: () -> Unit)
}

/** Intercepts every callback (event handler, effect) run under it. */
interface CallbackInterceptor {
  fun <T> execute(f: () -> T): T
}

internal val LocalLambdaInterceptors = compositionLocalOf<List<LambdaInterceptor>> { emptyList() }
internal val LocalCallbackInterceptors = compositionLocalOf<List<CallbackInterceptor>> { emptyList() }
internal val LocalWrappers = compositionLocalOf<List<NoriaContext.((NoriaContext) -> Unit) -> Unit>> { emptyList() }

/** A handle on the composition in force: the lowered code reaches the Composer through it. */
open class NoriaContext(val composer: Composer) : ReadScope {
  fun <T> getCurrent(local: CompositionLocal<T>): T = composer.consume(local).also { memoReads?.add(local to it) }

  val noriaState: NoriaState get() = NoriaState(composer)

  /** Runs [f] through the callback interceptors in force here. */
  fun <T> callback(f: () -> T): T {
    val interceptors = getCurrent(LocalCallbackInterceptors)
    return interceptors.foldRight(f) { i, acc -> { i.execute(acc) } }()
  }
}

/**
 * The content scopes of Compose's layouts (with constraints too) and of animated content are contexts too: lowered code
 * takes one for the other.
 */
class NoriaBoxScope(composer: Composer, scope: BoxScope) : NoriaContext(composer), BoxScope by scope
class NoriaRowScope(composer: Composer, scope: RowScope) : NoriaContext(composer), RowScope by scope
class NoriaColumnScope(composer: Composer, scope: ColumnScope) : NoriaContext(composer), ColumnScope by scope

class NoriaConstraintsBoxScope(composer: Composer, scope: BoxWithConstraintsScope) :
  NoriaContext(composer), BoxWithConstraintsScope by scope

class NoriaAnimatedVisibilityScope(composer: Composer, scope: AnimatedVisibilityScope) :
  NoriaContext(composer), AnimatedVisibilityScope by scope

class NoriaState(private val composer: Composer) {
  var scopesProtected: Boolean = false
  fun loadAny(): Any? = composer.rememberedValue().takeIf { it !== Composer.Empty }
  fun storeAny(value: Any?) = composer.updateRememberedValue(value)
}

/** The context of the composition that calls it. */
@Composable
fun noriaContext(): NoriaContext = NoriaContext(currentComposer)

/** Runs a real composable in this context's composition. */
@Suppress("UNCHECKED_CAST")
fun NoriaContext.composable(content: @Composable () -> Unit) {
  (content as (Composer, Int) -> Unit).invoke(composer, 1)
}

internal fun keyOf(f: Any): Int = f.javaClass.name.hashCode()

internal inline fun <T> NoriaContext.group(key: Int, body: () -> T): T {
  composer.startReplaceableGroup(key)
  try {
    return body()
  }
  finally {
    composer.endReplaceableGroup()
  }
}

fun <T> NoriaContext.remember(vararg keys: Any?, f: () -> T): T = remember(*keys, site = f, f = f)

private class Remembered<T>(val keys: Array<out Any?>, val value: T)

/** The composition locals that the [memo] being computed read, with their values. */
private var memoReads: MutableList<Pair<CompositionLocal<*>, Any?>>? = null

private class Memo(val keys: List<Any?>, val state: State<Any?>, val reads: MutableList<Pair<CompositionLocal<*>, Any?>>)

/** [f]'s value, computed again when [keys], the values [f] captured, a state or a composition local that [f] read change. */
@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.memo(vararg keys: Any?, f: NoriaContext.() -> T): T = group(keyOf(f)) {
  val keys = keys.toList() + capturedValues(f)
  val stored = noriaState.loadAny() as? Memo
  if (stored != null && stored.keys == keys && stored.reads.all { (local, value) -> getCurrent(local as CompositionLocal<Any?>) == value }) {
    return@group stored.state.value as T
  }
  val reads = ArrayList<Pair<CompositionLocal<*>, Any?>>()
  val memo = Memo(keys, derivedStateOf {
    val outer = memoReads
    memoReads = reads.apply { clear() }
    try { f() } finally { memoReads = outer?.apply { addAll(reads) } }
  }, reads)
  noriaState.storeAny(memo)
  memo.state.value as T
}

private fun <T> NoriaContext.remember(vararg keys: Any?, site: Any, f: () -> T): T = group(keyOf(site)) {
  val stored = noriaState.loadAny() as? Remembered<*>
  if (stored != null && stored.keys.contentEquals(keys)) {
    @Suppress("UNCHECKED_CAST")
    stored.value as T
  }
  else {
    val value = f()
    noriaState.storeAny(Remembered(keys, value))
    value
  }
}

fun <T> NoriaContext.state(init: () -> T): StateCell<T> =
  remember(site = init) { MutableStateCell(mutableStateOf(init())) }

/** A cell that reads through [read] and hands updates to [onSet]. */
fun <T> NoriaContext.state(read: ReadScope.() -> T, onSet: (f: (T) -> T) -> Unit): StateCell<T> =
  remember(site = read) {
    object : StateCell<T> {
      override fun ReadScope.read(): T = read()
      override fun update(f: (T) -> T) = onSet(f)
    }
  }

fun <T> NoriaContext.cell(f: ReadScope.() -> T): Cell<T> = remember(site = f) {
  object : Cell<T> {
    override fun ReadScope.read(): T = f()
  }
}

/** Runs [effect] after the current composition is applied. */
fun NoriaContext.sideEffect(effect: () -> Unit) = group(keyOf(effect)) {
  composer.recordSideEffect { callback(effect) }
}

/** Runs [f] when this part of the composition goes away. */
fun NoriaContext.onDestroy(f: () -> Unit) = group(keyOf(f)) {
  val stored = noriaState.loadAny() as? OnDestroy
  if (stored == null) noriaState.storeAny(OnDestroy(this, f)) else stored.f = f
}

private class OnDestroy(val ctx: NoriaContext, var f: () -> Unit) : RememberObserver {
  override fun onRemembered() {}
  override fun onForgotten() = f()
  override fun onAbandoned() {}
}

private val lambdaIds = AtomicInteger()

/** A part of the composition that re-runs by itself when what it read changes. */
fun NoriaContext.lambda(body: NoriaContext.() -> Unit) = runLambda(keyOf(body), body, restart = false)

fun NoriaContext.lambda(unused: Boolean, body: NoriaContext.() -> Unit) = lambda(body)

private fun NoriaContext.runLambda(key: Int, body: NoriaContext.() -> Unit, restart: Boolean) {
  val c = composer.startRestartGroup(key)
  val ctx = if (c === composer) this else NoriaContext(c)
  val id = ctx.remember(site = LambdaId::class) { LambdaId(lambdaIds.incrementAndGet()) }
  val scope = c.recomposeScope
  val interceptors = ctx.getCurrent(LocalLambdaInterceptors)
  val wrappers = ctx.getCurrent(LocalWrappers)
  val run: () -> Unit = {
    if (restart && wrappers.isNotEmpty()) {
      wrappers.foldRight<NoriaContext.((NoriaContext) -> Unit) -> Unit, (NoriaContext) -> Unit>({ it.body() }) { w, inner ->
        { cx -> cx.w(inner) }
      }(ctx)
    }
    else ctx.body()
  }
  if (interceptors.isNotEmpty()) ctx.onDestroyLambda(id.id, interceptors)
  interceptors.foldRight(run) { i, acc -> { i.execute(id.id, { scope?.invalidate() }, acc) } }()
  c.endRestartGroup()?.updateScope { nc, _ -> NoriaContext(nc).runLambda(key, body, restart = true) }
}

private class LambdaId(val id: Int)

private fun NoriaContext.onDestroyLambda(id: Int, interceptors: List<LambdaInterceptor>) = group(id xor 0x5a5a) {
  if (noriaState.loadAny() == null) {
    noriaState.storeAny(object : RememberObserver {
      override fun onRemembered() {}
      override fun onForgotten() = interceptors.forEach { it.destroy(id) {} }
      override fun onAbandoned() {}
    })
  }
}

private fun NoriaContext.provide(values: Array<out ProvidedValue<*>>, body: () -> Unit) {
  composer.startProviders(values)
  body()
  composer.endProviders()
}

fun NoriaContext.withLambdaInterceptor(interceptor: LambdaInterceptor, body: NoriaContext.() -> Unit) =
  provide(arrayOf(LocalLambdaInterceptors provides getCurrent(LocalLambdaInterceptors) + interceptor)) { body() }

fun NoriaContext.withCallbackInterceptor(interceptor: CallbackInterceptor, body: (NoriaContext) -> Unit) =
  provide(arrayOf(LocalCallbackInterceptors provides getCurrent(LocalCallbackInterceptors) + interceptor)) { body(this) }

/** Runs [body] through [wrapper] now, and every lambda under it through [wrapper] again when it re-runs. */
fun NoriaContext.wrap(body: (NoriaContext) -> Unit, wrapper: NoriaContext.((NoriaContext) -> Unit) -> Unit) =
  provide(arrayOf(LocalWrappers provides getCurrent(LocalWrappers) + wrapper)) { wrapper(body) }

/** What callbacks (event handlers, bindings) run in: they read cells as they are, without subscribing to them. */
interface ClosureContext : ReadScope {
  /** The context of callbacks that are given none. */
  companion object : ClosureContext
}
