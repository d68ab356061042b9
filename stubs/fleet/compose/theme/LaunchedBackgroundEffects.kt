// Stand-in for fleet.compose.theme's background effect keyed by any number of keys (none: launched once).
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun LaunchedBackgroundEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  LaunchedEffect(*keys) { withContext(Dispatchers.Default, block) }
}
