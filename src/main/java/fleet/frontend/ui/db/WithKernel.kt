/*
 * Bridges a Noria composition to a kernel transactor. withKernel collects the transactor's log in
 * a one-time coroutine and publishes an atomic reference to the newest database snapshot through
 * state. Once that reference exists, it gives the body the render database, processed timestamps,
 * durable cells, last rendered database and shared initial values through composition locals.
 * dbCell and withActionContext rely on those locals: the first through the plugin scope, the
 * second through the last rendered database.
 */
package fleet.frontend.ui.db

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB

import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.launchOnce
import fleet.frontend.LocalPluginScope
import fleet.kernel.FlowDbSource
import fleet.kernel.KernelContextElement
import fleet.kernel.Transactor
import fleet.util.AtomicRef
import fleet.util.async.conflateReduce
import fleet.util.async.throttleLatest
import fleet.util.openmap.MutableBoundedOpenMap

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.impl.effectCoroutineContextCompositionLocal
import noria.lambda
import noria.model.ActionContext
import noria.state
import noria.ui.loop.tryToInvalidateCurrentFrame
import noria.withCallbackInterceptor

val LocalProcessedDbTimestampsStateFlow: ProvidableCompositionLocal<StateFlow<ProcessedDbTimestamps>> =
  staticCompositionLocalOf(WithKernelLocalProcessedDbTimestampsStateFlowClosure)

val LocalLastRenderedDbRef: ProvidableCompositionLocal<AtomicRef<DB>> =
  staticCompositionLocalOf(WithKernelLocalLastRenderedDbRefClosure)

@Composable
fun NoriaContext.withKernel(
  transactor: Transactor,
  body: NoriaContext.() -> Unit,
): Unit {
  val readTrackingIndex = remember { ReadTrackingIndex() }
  // Stays null until the log collector receives this state, and nothing inside the let below is
  // composed while it is null.
  val lastKnownDbRefState = remember { mutableStateOf<AtomicRef<DbWithSpans>?>(null) }
  val processedDbTimestampsStateFlow = remember {
    MutableStateFlow(value = ProcessedDbTimestamps.ZERO)
  }
  // Provided below as localDurableCells, keyed first by an Int and then by a String, and also
  // handed to the log collector.
  val entityCells = remember { hashMapOf<Int, HashMap<String, StateCell<Any?>>>() }
  val sharedInitialValues = remember { MutableBoundedOpenMap.empty<InitialValuesContext>() }
  // The snapshot starts from the transactor's current db with an empty span list; the log is
  // passed through conflateReduce before collection.
  launchOnce {
    val dbToRender = AtomicRef(DbWithSpans(transactor.db, emptyList()))
    WithKernelWithKernelInvokeSuspendInlinedMapClosure1x1(transactor.log)
      .conflateReduce(WithKernelWithKernelClosure1x2)
      .collect(WithKernelWithKernelClosure1x3(entityCells,
                                              readTrackingIndex,
                                              processedDbTimestampsStateFlow,
                                              dbToRender,
                                              lastKnownDbRefState))

  }
  lastKnownDbRefState.value?.let { nextDbToRenderRef ->
    val lastRenderedDb = remember { AtomicRef(nextDbToRenderRef.get().db) }
    val renderDbFlow = remember { MutableStateFlow(nextDbToRenderRef.get().db) }
    // Copies the latest snapshot db into renderDbFlow, retrying when another writer changes the
    // flow between the read and the compareAndSet; an equal value causes no new emission.
    do {
      val dbBefore = renderDbFlow.value
      val nextValue = nextDbToRenderRef.get().db
    } while (!renderDbFlow.compareAndSet(dbBefore, nextValue))
    // Effects started inside body get a kernel context whose db source reads renderDbFlow under
    // the label "render".
    CompositionLocalProvider(
      effectCoroutineContextCompositionLocal provides effectCoroutineContextCompositionLocal.current + KernelContextElement(
        transactor,
        FlowDbSource(renderDbFlow, "render")),
      LocalProcessedDbTimestampsStateFlow provides processedDbTimestampsStateFlow,
      localDurableCells provides entityCells,
      LocalLastRenderedDbRef provides lastRenderedDb,
      localSharedInitialValues provides sharedInitialValues,
    ) {
      // Callbacks from body are wrapped with an interceptor that holds lastRenderedDb.
      withCallbackInterceptor(WithKernelWithKernelClosure2x2x1(lastRenderedDb),
                              WithKernelWithKernelClosure2x2x2(body,
                                                               nextDbToRenderRef,
                                                               lastRenderedDb,
                                                               readTrackingIndex,
                                                               processedDbTimestampsStateFlow))
    }
  }
}

@Composable
fun <T> NoriaContext.dbCell(read: ReadScope.() -> T,
                            write: ChangeScope.(T) -> Unit): StateCell<T> {
  val pluginScope = LocalPluginScope.current
  // Reads run through the ReadScope; a set hands write, the new value and read to a change
  // requested from the plugin scope, not applied in the composition.
  return state(read = { read() },
               onSet = { f -> pluginScope.changeAsync(change = WithKernelDbCellClosure2x1(write, f, read)) })
}

@Composable
fun <T> NoriaContext.withActionContext(
  actionContextCollector: ActionContextCollector,
  f: ActionContext.() -> T,
): State<T?> {
  // Holds the computed result and is null until the first computation.
  val ref = remember { mutableStateOf<T?>(null) }
  // Each recomposition stores a fresh Any(), which is never equal to the previous one, so the flow
  // always emits.
  val frames = remember { MutableStateFlow(Any()) }
  val stillInComposition = remember { mutableStateOf(true) }
  // Runs again whenever actionContextCollector changes; stillInComposition is shared by the frame
  // callback and the disposal handler.
  DisposableEffect(actionContextCollector) {
    this@withActionContext.tryToInvalidateCurrentFrame(
      WithKernelWithActionContextClosure1x1(this,
                                            stillInComposition,
                                            ref,
                                            f,
                                            actionContextCollector)
    )
    WithKernelWithActionContextInvokeInlinedOnDisposeClosure1x1(stillInComposition)
  }
  val lastRenderedDbRef = LocalLastRenderedDbRef.current

  // Frame signals pass through throttleLatest with a 120 ms window before the value is computed
  // with lastRenderedDbRef.
  LaunchedEffect(actionContextCollector) {
    frames
      .throttleLatest(duration = 120.toDuration(DurationUnit.MILLISECONDS))
      .collect(
        WithKernelWithActionContextClosure2x1(this,
                                              ref,
                                              lastRenderedDbRef,
                                              f,
                                              actionContextCollector))
  }
  lambda(true) {
    frames.value = Any()
  }
  // Callers read the result through State and must handle null until the first computation.
  return ref
}
