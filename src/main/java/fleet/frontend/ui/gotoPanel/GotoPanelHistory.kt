package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists
import fleet.frontend.LocalPluginScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.model.CommonTrigger
import noria.model.KeyStroke
import noria.model.Keymap
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.set
import noria.ui.components.createTextInputData

/** The queries of the goto panel, by the name of their scope, the last one at the end; one for the program. */
data class GotoQueryHistory(override val eid: EID) : Entity {
  val queries: Map<String, List<String>>? by queriesAttr

  companion object : EntityType<GotoQueryHistory>(GotoQueryHistory::class, ::GotoQueryHistory) {
    /**
     * Optional, so queries stays null until the first query is kept.
     */
    val queriesAttr = optionalTransient<Map<String, List<String>>>("queries")
  }
}

/** Keeps the query of [activeScope] in its history when the panel closes or shows another scope, which ends the walk through it. */
@Composable
internal fun NoriaContext.setupGotoPanelHistory(gotoPanel: GotoPanel, textInputState: StateCell<TextInputData>, activeScope: GotoProviderFactory<*>) {
  // Read here because the dispose callback below runs outside composition, where composition
  // locals can't be read.
  val pluginScope = LocalPluginScope.current
  // Keyed on activeScope: a scope switch disposes this effect and saves the old scope's query, as
  // leaving composition does.
  DisposableEffect(activeScope) {
    onDispose {
      // Read without subscribing, at dispose time, so the last text typed is what is saved.
      val query = textInputState.readNonReactive().content
      pluginScope.changeAsync {
        // A blank query is never saved, but the kept text below is still dropped.
        if (query.isNotBlank()) {
          val history = GotoQueryHistory.singleOrNull() ?: new(GotoQueryHistory)
          val queries = history.queries.orEmpty()
          // The query moves to the end without a duplicate and only the newest 50 stay, e.g. [a,
          // b, c] plus b gives [a, c, b].
          history[GotoQueryHistory.queriesAttr] = queries + (activeScope.name to ((queries[activeScope.name].orEmpty() - query) + query).takeLast(50))
        }
        // The walk ends here, so the text kept for this scope is dropped, and only if the panel
        // still exists by the time this change runs.
        gotoPanel.currentQueryInHistoryMap?.takeIf { gotoPanel.exists() }?.let { gotoPanel[GotoPanel.currentQueryInHistoryMapAttr] = it - activeScope.name }
      }
    }
  }
}

/**
 * Previous / Next History Item (Alt+Up / Alt+Down) anywhere in the panel: the earlier / later query of [activeScope]'s
 * history into the field. Taken before the field, which would move its caret on them.
 */
internal fun Modifier.gotoPanelHistoryKeys(gotoPanel: GotoPanel, textInputState: StateCell<TextInputData>,
                                           activeScope: GotoProviderFactory<*>, pluginScope: PluginScope): Modifier =
  onPreviewKeyEvent { event ->
    val triggers = if (event.type == KeyEventType.KeyDown) Keymap.Default.triggers(KeyStroke.of(event)) else emptyList()
    // Only key-down events are mapped to triggers, so a key-up never steps the history.
    val next = CommonTrigger.GotoNextHistoryItem in triggers
    (next || CommonTrigger.GotoPrevHistoryItem in triggers).also {
      if (it) stepGotoPanelHistory(gotoPanel, textInputState, activeScope.name, pluginScope, next)
    }
  }

/**
 * Puts the query before (after) the field's text in the history of [scope] into the field; from a text that is not
 * there, the last one, and the text is kept in the panel's `currentQueryInHistoryMap` to come back after the last one.
 */
private fun stepGotoPanelHistory(gotoPanel: GotoPanel, textInputState: StateCell<TextInputData>, scope: String,
                                 pluginScope: PluginScope, next: Boolean) {
  // Empty when nothing was saved for scope; then every step returns with the field unchanged.
  val history = GotoQueryHistory.singleOrNull()?.queries?.get(scope).orEmpty()
  val input = textInputState.readNonReactive()
  // Saving removes an earlier copy, so a query appears at most once and this finds its only
  // position.
  val index = history.lastIndexOf(input.content)
  val kept = gotoPanel.currentQueryInHistoryMap.orEmpty()
  val target = when {
    // From a text outside the history only a step back applies, and it lands on the newest entry.
    index == -1 -> if (next) null else history.lastOrNull()
    // A step past the newest entry brings back the text kept when the walk began; with none kept,
    // nothing happens.
    next -> history.getOrNull(index + 1) ?: kept[scope]
    else -> history.getOrNull(index - 1)
  } ?: return
  // Only the first step keeps the typed text; later steps start from history entries and must not
  // overwrite it.
  if (index == -1) pluginScope.changeAsync {
    if (gotoPanel.exists()) gotoPanel[GotoPanel.currentQueryInHistoryMapAttr] = kept + (scope to input.content)
  }
  // The field's input mode is kept; only the text changes.
  textInputState.set(createTextInputData(target, input.mode))
}
