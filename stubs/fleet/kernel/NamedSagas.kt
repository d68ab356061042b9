// Stand-in for fleet.kernel's saga as lowered code calls it, its body given by name: a coroutine of the scope.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fleet.kernel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches [saga] in this scope. */
@JvmName("sagaNamed")
@kotlin.internal.LowPriorityInOverloadResolution
fun CoroutineScope.saga(saga: suspend CoroutineScope.() -> Unit): Job = launch { saga() }
