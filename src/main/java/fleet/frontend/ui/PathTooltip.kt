package fleet.frontend.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.api.FileAddress
import fleet.common.currentWorkspace
import fleet.compose.theme.components.modifiers.tooltip
import noria.NoriaContext
import noria.composable
import noria.noriaContext

/** How a path is shown to the user. */
enum class PathPresentationOptions { UserHomeRelative, WorkspaceRootRelative }

/** [path] as [options] say: `~/…` under the user's home, or relative to the workspace's root. */
fun presentablePath(path: String, options: PathPresentationOptions): String {
  // Null when there is no workspace; the path is then shown as is.
  val prefix = when (options) {
    PathPresentationOptions.UserHomeRelative -> System.getProperty("user.home")
    PathPresentationOptions.WorkspaceRootRelative -> currentWorkspace()?.root?.toString()
  }?.replace('\\', '/')?.trimEnd('/')
  return when {
    // The "/" after the prefix keeps "/home/u" from matching "/home/user2/x". A path equal to the
    // prefix is shown unchanged.
    prefix == null || !path.startsWith("$prefix/") -> path
    // With the home /home/u, the path /home/u/a/b gives ~/a/b.
    options == PathPresentationOptions.UserHomeRelative -> "~" + path.removePrefix(prefix)
    else -> path.removePrefix("$prefix/")
  }
}

/** [content] with a tooltip: [address]'s path as [presentationOptions] say, else [tooltipText]. */
fun NoriaContext.withPathTooltip(
  address: FileAddress?,
  tooltipText: String?,
  presentationOptions: PathPresentationOptions,
  content: @Composable NoriaContext.() -> Unit,
) = composable {
  // The address wins over tooltipText. An empty or null text gives no tooltip.
  val text = address?.let { presentablePath(it.path.path, presentationOptions) } ?: tooltipText
  // propagateMinConstraints passes the box's minimum size on to content.
  Box(if (text.isNullOrEmpty()) Modifier else Modifier.tooltip(text), propagateMinConstraints = true) { noriaContext().content() }
}

/** [content] with a tooltip that [pathProvider] gives (none when it gives null), for callers that pass the context first. */
fun withPathTooltip(context: NoriaContext, pathProvider: () -> String?, content: NoriaContext.() -> Unit) = context.composable {
  val text = pathProvider()
  Box(if (text.isNullOrEmpty()) Modifier else Modifier.tooltip(text), propagateMinConstraints = true) { noriaContext().content() }
}
