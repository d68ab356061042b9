// Stand-in for rememberUpdatedState called on a noria context: the state is kept in that context's composition.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.runtime

import noria.NoriaContext
import noria.remember

/** A state holding [value], kept across passes and set to the latest value on each. */
@kotlin.internal.LowPriorityInOverloadResolution
fun <T> NoriaContext.rememberUpdatedState(value: T): State<T> = remember { mutableStateOf(value) }.apply { this.value = value }
