/*
 * Declares the entity through which a window's empty-state drawing can be chosen. Each entity
 * pairs a required predicate on windows with an optional renderer. The file also gives the
 * workspace's display name, and the panel that shows centred grey text while waiting for a
 * workspace.
 */
package fleet.frontend.ui.workspaces

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.graphics.Color
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.Workspace
import fleet.frontend.layout.WindowEntity
import noria.NoriaContext
import noria.composable

/**
 * A fun interface, so a lambda over a NoriaContext can serve as a renderer.
 */
fun interface EmptyStateRenderer {
  fun render(context: NoriaContext)
}

/** What a window shows while it has no tab, for the windows that [match] accepts. */
data class EmptyStateRendererEntity(override val eid: Int) : Entity {
  /**
   * A required attribute, so every such entity carries a predicate.
   */
  val match: (WindowEntity) -> Boolean by MatchAttr
  /**
   * An optional attribute, so it reads as null when no renderer was set.
   */
  val render: EmptyStateRenderer? by RenderAttr

  companion object : EntityType<EmptyStateRendererEntity>(EmptyStateRendererEntity::class, ::EmptyStateRendererEntity) {
    val MatchAttr = requiredTransient<(WindowEntity) -> Boolean>("match")
    val RenderAttr = optionalTransient<EmptyStateRenderer>("render")
  }
}

/**
 * Returns the workspace name unchanged.
 */
fun Workspace.readableName(): String = name

/** The panel shown while the window waits for its workspace. */
fun NoriaContext.showRemoteWorkspaceStatusPanel() = composable {
  Box(Modifier.fillMaxSize()) {
    // StartTest waits for exactly this text to appear once the connection status becomes
    // Connecting.
    BasicText("Connecting to workspace…", Modifier.align(Alignment.Center), style = TextStyle(color = Color(0xFFB0B0B0)))
  }
}
