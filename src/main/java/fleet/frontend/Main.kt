/*
 * Starts the program on one folder and keeps it running. Frontend builds a kernel transactor and a
 * plugin scope whose coroutine context carries the kernel, the exit hook and the dock services. In
 * its constructor it registers every contribution, sets the workspace, and creates the first
 * entities and window in one kernel transaction. content() then provides the plugin scope and
 * window manager to the composition and draws every window from the kernel. main reads the folder
 * from the arguments and builds one Frontend inside a Compose application.
 */
package fleet.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.window.application
import fleet.api.UserActivityApi
import fleet.common.Workspace
import fleet.common.setCurrentWorkspace
import fleet.common.topology.registerServiceProvider
import fleet.dock.api.DockExit
import fleet.dock.api.LocalStorage
import fleet.dock.api.RecentShips
import fleet.dock.api.ShipScope
import fleet.dock.connectors.LocalUserActivity
import fleet.frontend.connection.ConnectionStatusEntity
import fleet.frontend.editor.actions.editorFoldingActions
import fleet.frontend.editor.textSearchActions
import fleet.frontend.layout.createWindow
import fleet.frontend.navigation.recentNavigations
import fleet.frontend.navigation.viewLifecycle
import fleet.frontend.theme.themeEntities
import fleet.frontend.ui.FrontendUiPlugin
import fleet.frontend.ui.SafeQuitInterceptor
import fleet.frontend.ui.SafeQuitInterceptorEntity
import fleet.frontend.ui.db.withKernel
import fleet.frontend.ui.about.aboutDialogExt
import fleet.frontend.ui.editor.contextMenuExtensions
import fleet.frontend.ui.editor.editorLayoutEntityViewExtensions
import fleet.frontend.ui.editor.editorStatusBarSelectors
import fleet.frontend.ui.editor.newFileTabExt
import fleet.frontend.ui.editor.registerEditorSearchPanelActionIds
import fleet.frontend.ui.editor.registerEditorViewActionIds
import fleet.frontend.ui.editor.registerFoldings
import fleet.frontend.ui.editor.registerNewFileTabActionIds
import fleet.frontend.ui.gotoPanel.goToPanelExt
import fleet.frontend.ui.help.helpActions
import fleet.frontend.ui.interlineAwareActions
import fleet.frontend.ui.internal.inspector.registerUiInspectorAsActionOwner
import fleet.frontend.ui.layout.layoutActions
import fleet.frontend.ui.layout.registerDialogActionIds
import fleet.frontend.ui.layout.window.splitPanelEntrypoint
import fleet.frontend.ui.layout.window.windowHeaderEntrypoint
import fleet.frontend.ui.layout.window.windowUIActions
import fleet.frontend.ui.layout.window.window
import fleet.frontend.ui.miscActions
import fleet.frontend.ui.navigation.lazyLocationView
import fleet.frontend.ui.navigation.navigationThunkView
import fleet.frontend.ui.navigation.viewView
import fleet.frontend.ui.places.placesView
import fleet.frontend.ui.previews.bigFileView
import fleet.frontend.ui.previews.binaryFileView
import fleet.frontend.ui.registerCloseInterceptor
import fleet.frontend.ui.root.root
import fleet.frontend.ui.root.userActivityReporter
import fleet.frontend.ui.tabs.tabsEntrypoint
import fleet.frontend.ui.triggers.registerNoriaComponentsActionOwners
import fleet.frontend.ui.workspaces.workspaceStatusProviders
import fleet.frontend.workspace.fileDocumentsSaving
import fleet.kernel.KernelContextElement
import fleet.kernel.Transactor
import fleet.kernel.dbSource
import fleet.kernel.latestDbContextElement
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.registerPluginScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import noria.composable
import noria.noriaContext
import noria.ui.loop.LocalWindowManager
import noria.windowManagement.api.WindowManager
import java.nio.file.Path
import kotlin.time.Duration

/** The program on one folder: its kernel, its plugin scope with what is registered, and its first window. */
class Frontend(val folder: Path, val windowManager: WindowManager, onQuit: (Int) -> Unit) {
  val transactor: Transactor = Transactor()
  /**
   * SupervisorJob keeps one failing child coroutine from cancelling the others. DockExit(onQuit)
   * is what closeFrontend finds when it ends the program.
   */
  val pluginScope: PluginScope = PluginScope(
    SupervisorJob() + Dispatchers.Default + KernelContextElement(transactor, transactor.dbSource()) +
    DockExit(onQuit) + ShipScope() + RecentShips() + LocalStorage() + transactor.latestDbContextElement()
  )

  init {
    registerPluginScope(FrontendUiPlugin, pluginScope)
    // Fills the contribution scope that the renderers and action handlers later read through
    // LocalPluginScope.
    pluginScope.contributionScope.registerAll()
    setCurrentWorkspace(Workspace(folder))
    // Made outside the transaction so that the one instance is stored in the entity and also
    // passed to registerCloseInterceptor.
    val safeQuitInterceptor = SafeQuitInterceptor(pluginScope)
    // The entities are created in the constructor, so they exist before content() first composes.
    transactor.changeSync {
      // The product name attribute is required, so it is set while the entity is created.
      new(FrontendEntity) { it[FrontendEntity.ProductNameAttr] = "Fleet" }
      new(ConnectionStatusEntity) { it[ConnectionStatusEntity.StatusAttr] = ConnectionStatusEntity.ConnectionStatus.Connected }
      // The title is the folder's last name, so a folder at /work/project gives "project". A root
      // path has no file name, and then the whole path is used.
      createWindow(1, folder.fileName?.toString() ?: folder.toString())
      registerServiceProvider("local-workspace", mapOf(UserActivityApi to LocalUserActivity()))
      new(SafeQuitInterceptorEntity) {
        it[SafeQuitInterceptorEntity.InterceptorAttr] = safeQuitInterceptor
        // Duration.ZERO is the starting value of the interceptor's last handled time.
        it[SafeQuitInterceptorEntity.LastHandledAttr] = Duration.ZERO
      }
    }
    registerCloseInterceptor(safeQuitInterceptor)
  }

  /** Every window of the program, drawn from the kernel's snapshots. */
  @Composable
  fun content() {
    // LocalPluginScope has no default and throws when read unprovided, so every drawing under root
    // needs it provided here.
    CompositionLocalProvider(LocalPluginScope provides pluginScope, LocalWindowManager provides windowManager) {
      noriaContext().withKernel(transactor) {
        // Each window first reports user activity, then draws its content.
        root({ context, window -> context.composable { context.userActivityReporter(); context.window(window) } }, emptyList(), null)
      }
    }
  }
}

/** Every registration of the build. */
private fun ContributionScope.registerAll() {
  // Order counts where lookups take the last match, as with entity and dialog renderers: a later
  // registration for the same key wins.
  registerDialogActionIds()
  miscActions()
  aboutDialogExt()
  helpActions()
  registerNoriaComponentsActionOwners()
  registerUiInspectorAsActionOwner()
  interlineAwareActions()
  workspaceStatusProviders()
  splitPanelEntrypoint()
  layoutActions()
  windowUIActions()
  windowHeaderEntrypoint()
  tabsEntrypoint()
  viewView()
  navigationThunkView()
  lazyLocationView()
  viewLifecycle()
  fileDocumentsSaving()
  editorLayoutEntityViewExtensions()
  registerEditorViewActionIds()
  contextMenuExtensions()
  registerFoldings()
  editorFoldingActions()
  registerEditorSearchPanelActionIds()
  textSearchActions()
  newFileTabExt()
  registerNewFileTabActionIds()
  recentNavigations()
  goToPanelExt()
  editorStatusBarSelectors()
  themeEntities()
  bigFileView()
  binaryFileView()
  placesView()
}

fun main(args: Array<String>) {
  // A missing argument stops the program with the usage message. A relative folder is resolved
  // against the working directory.
  val folder = Path.of(args.firstOrNull() ?: error("usage: fleet <folder>")).toAbsolutePath()
  application {
    // remember keeps a single Frontend across recompositions, so the registrations and
    // transactions of its constructor run once.
    val frontend = remember {
      // Both the window manager's quit and the kernel's exit hook close the application; the exit
      // code passed to onQuit is ignored.
      Frontend(folder, WindowManager(headless = false, quit = ::exitApplication)) { exitApplication() }
    }
    frontend.content()
  }
}
