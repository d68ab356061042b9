/*
 * Builds a window title from the active tab name and the workspace name, adding a "(n)" suffix
 * when other windows or running ships share the same name. disambiguatedTitle joins the two parts
 * with a dash. The workspace part is numbered against a combined set of running ships on the same
 * host and gets the supervised host name appended. The tab part is numbered against the other
 * windows by entity id.
 */
package fleet.frontend.ui.root

import androidx.compose.runtime.Composable
import fleet.common.currentWorkspace
import fleet.common.predefinedName
import fleet.compose.theme.combinedStateFlowCell
import fleet.dock.api.RecentShips
import fleet.dock.api.ShipId
import fleet.dock.api.ShipScope
import fleet.dock.api.ShipState
import fleet.dock.connectors.SupervisedShipParams
import fleet.dock.connectors.name
import fleet.dock.connectors.supervisedShipParams
import fleet.frontend.FrontendEntity
import fleet.frontend.connection.SupervisedShipStateEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.displayName
import fleet.frontend.layout.layout
import fleet.frontend.localPluginScope
import fleet.frontend.ui.workspaces.readableName
import noria.NoriaContext
import noria.memo

private const val longDash: String = "—"

/**
 * Given window with title 'window.defaultTitle', produce a title that's unique among Frontends and connections
 */
@Composable
fun NoriaContext.disambiguatedTitle(windowEntity: WindowEntity): String {
    val disambiguatedWorkspaceName: String = disambiguatedWorkspaceName() ?: windowEntity.defaultTitle
    val disambiguatedActiveTabName = memo(windowEntity) {
        windowEntity.disambiguatedActiveTabName()
    }
    return when {
        // The tab part is left out when there is no active tab or it reads the same as the
        // workspace part, so "Main.kt" and "proj (2)" give "Main.kt — proj (2)".
        disambiguatedActiveTabName == null || disambiguatedActiveTabName == disambiguatedWorkspaceName -> disambiguatedWorkspaceName

        else -> {
            "$disambiguatedActiveTabName $longDash $disambiguatedWorkspaceName"
        }
    }
}

@Composable
private fun NoriaContext.disambiguatedWorkspaceName(): String? {
    val supervisedShipState = SupervisedShipStateEntity.singleOrNull()?.value
    val ownWorkspaceName = currentWorkspace()?.readableName()
                           ?: return null

    // Both context elements must be present in the plugin scope, or the `!!` throws.
    val shipScope = localPluginScope.current.coroutineContext[ShipScope]!!
    val recentShips = localPluginScope.current.coroutineContext[RecentShips]!!

    val ownShipId = FrontendEntity.singleOrNull()?.shipId
    val disambiguatedWorkspaceName =
        if (ownShipId != null) {
            // Map addition lets entries from the current ships override recent running entries
            // that have the same id.
            val runningShipStates = read(combinedStateFlowCell(shipScope.ships,
                                                               recentShips.state) { ships, recentRunning ->
                recentRunning.running + ships
            })
            // Only ships with the same name and the same host count. Sorting puts unsupervised
            // ships before supervised ones, then orders by id text, so every ship derives the same
            // numbering.
            val shipsWithThisWorkspaceName: List<Pair<ShipId, ShipState>> = runningShipStates
                .filter {
                    val workspaceName = it.value.name ?: it.value.predefinedName()
                    workspaceName == ownWorkspaceName
                    && it.value.supervisedShipParams
                        .isSameHost(supervisedShipState?.shipParams)
                }
                .map { it.toPair() }
                .sortedWith(compareBy<Pair<ShipId, ShipState>>({ it.second.supervisedShipParams != null },
                                                               { it.first.toString() }))

            if (shipsWithThisWorkspaceName.size > 1) {
                // If three ships match and this ship sorts second, the index 1 plus one gives
                // "proj (2)". If this ship is not in the list, the number comes out as 0.
                val ownNumber = shipsWithThisWorkspaceName.indexOfFirst { it.first == ownShipId } + 1
                "$ownWorkspaceName ($ownNumber)"
            } else ownWorkspaceName
        }
        else ownWorkspaceName

    // When there is a supervised host name it is appended, for example "proj (2) — host".
    return supervisedShipState?.hostName?.let {
        "$disambiguatedWorkspaceName $longDash $it"
    } ?: disambiguatedWorkspaceName
}

private fun WindowEntity.disambiguatedActiveTabName(): String? {
    val ownActiveTabName = activeTabName() ?: return null
    val otherWindowsWithConflictingActiveTabNames = WindowEntity.all().filter { otherWindowEntity ->
        otherWindowEntity != this && otherWindowEntity.activeTabName() == ownActiveTabName
    }
    return if (otherWindowsWithConflictingActiveTabNames.isNotEmpty()) {
        // The window with the lowest entity id among the clashing windows gets 1. If there are two
        // other windows and one of them has a smaller id, the result is "(2)".
        val ownNumber = otherWindowsWithConflictingActiveTabNames.count { it.eid < this.eid } + 1
        "$ownActiveTabName ($ownNumber)"
    }
    else ownActiveTabName
}

/**
 * Only an active TabEntity yields a name; any other active item, or no focused group, gives null.
 */
private fun WindowEntity.activeTabName() = layout().lastFocusedTabGroup?.active
    ?.let { it as? TabEntity }
    ?.displayName()

/**
 * Two null params count as the same host, so local ships match when there is no supervised state.
 */
private fun SupervisedShipParams?.isSameHost(other: SupervisedShipParams?) =
    this?.hostId == other?.hostId
    && this?.supervisorKey == other?.supervisorKey
