// Stand-in for fleet.compose.theme's background effects, keyed by one key or by any number of keys (none: launched once).
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [block] off the UI thread while this part of the composition lives, again when [key] changes. */
@Composable
fun LaunchedBackgroundEffect(key: Any?, block: suspend CoroutineScope.() -> Unit) {
  LaunchedEffect(key) { withContext(Dispatchers.Default, block) }
}

@Composable
fun LaunchedBackgroundEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  LaunchedEffect(*keys) { withContext(Dispatchers.Default, block) }
}
