// Stand-in for noria.model's keymap: the key strokes that start each trigger, with the default bindings of the
// common triggers (Ctrl on Linux and Windows, Cmd on macOS).
package noria.model

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key

data class KeyStroke(
  val key: Key,
  val ctrl: Boolean = false,
  val shift: Boolean = false,
  val alt: Boolean = false,
  val meta: Boolean = false,
) {
  fun presentableText(): String =
    (listOfNotNull("Ctrl".takeIf { ctrl }, "Alt".takeIf { alt }, "Shift".takeIf { shift }, "Cmd".takeIf { meta }) +
     key.toString().removePrefix("Key: ")).joinToString("+")

  override fun toString(): String = presentableText()

  companion object {
    fun of(event: KeyEvent): KeyStroke =
      KeyStroke(event.key, event.isCtrlPressed, event.isShiftPressed, event.isAltPressed, event.isMetaPressed)
  }
}

class Keymap(private val bindings: Map<Trigger, List<KeyStroke>>) {
  private val triggersByStroke: Map<KeyStroke, List<Trigger>> =
    bindings.entries.flatMap { (trigger, strokes) -> strokes.map { it to trigger } }
      .groupBy({ it.first }, { it.second })

  fun keyStrokes(trigger: Trigger): List<KeyStroke> = bindings[trigger].orEmpty()

  /** The triggers that [stroke] starts. */
  fun triggers(stroke: KeyStroke): List<Trigger> = triggersByStroke[stroke].orEmpty()

  companion object {
    val isMac: Boolean = System.getProperty("os.name").orEmpty().startsWith("Mac")

    /** The default key strokes of the common triggers on macOS ([mac]) or on Linux and Windows. */
    fun default(mac: Boolean = isMac): Keymap {
      fun plain(key: Key, shift: Boolean = false, alt: Boolean = false) = KeyStroke(key, shift = shift, alt = alt)
      fun primary(key: Key, shift: Boolean = false, alt: Boolean = false) =
        KeyStroke(key, ctrl = !mac, shift = shift, alt = alt, meta = mac)
      return Keymap(mapOf(
        CommonTrigger.AddNextOccurrence to listOf(primary(Key.D)),
        CommonTrigger.AddPrevOccurrence to listOf(primary(Key.D, shift = true)),
        CommonTrigger.AlternativeConfirm to listOf(plain(Key.Enter, shift = true)),
        CommonTrigger.ArrowDown to listOf(plain(Key.DirectionDown)),
        CommonTrigger.ArrowUp to listOf(plain(Key.DirectionUp)),
        CommonTrigger.Cancel to listOf(plain(Key.Escape)),
        CommonTrigger.CloseTab to listOf(primary(Key.W)),
        CommonTrigger.Confirm to listOf(plain(Key.Enter)),
        CommonTrigger.ConfirmDialog to listOf(plain(Key.Enter), primary(Key.Enter)),
        CommonTrigger.Copy to listOf(primary(Key.C)),
        CommonTrigger.Cut to listOf(primary(Key.X)),
        CommonTrigger.Exit to listOf(primary(Key.Q)),
        CommonTrigger.ExtractFunction to listOf(primary(Key.M, alt = true)),
        CommonTrigger.ExtractVariable to listOf(primary(Key.V, alt = true)),
        CommonTrigger.Find to listOf(primary(Key.F)),
        CommonTrigger.FindUsages to listOf(plain(Key.F7, alt = true)),
        CommonTrigger.FocusNext to listOf(plain(Key.Tab)),
        CommonTrigger.FocusPrev to listOf(plain(Key.Tab, shift = true)),
        CommonTrigger.GoToDefinition to listOf(primary(Key.B)),
        CommonTrigger.GoToImplementations to listOf(primary(Key.B, alt = true)),
        CommonTrigger.GoToSuper to listOf(primary(Key.U)),
        CommonTrigger.GoToTypeDefinition to listOf(primary(Key.B, shift = true)),
        CommonTrigger.GotoNextHistoryItem to listOf(plain(Key.DirectionDown, alt = true)),
        CommonTrigger.GotoPrevHistoryItem to listOf(plain(Key.DirectionUp, alt = true)),
        CommonTrigger.Inline to listOf(primary(Key.N, alt = true)),
        CommonTrigger.InsertNewlineCharacter to listOf(plain(Key.Enter, shift = true)),
        CommonTrigger.NewScratchFile to listOf(primary(Key.N)),
        CommonTrigger.NextOccurrence to listOf(plain(Key.F3), primary(Key.G)),
        CommonTrigger.NextTab to listOf(if (mac) primary(Key.RightBracket, shift = true) else primary(Key.PageDown)),
        CommonTrigger.OpenInTab to listOf(primary(Key.Enter, shift = true)),
        CommonTrigger.Paste to listOf(primary(Key.V)),
        CommonTrigger.PrevOccurrence to listOf(plain(Key.F3, shift = true), primary(Key.G, shift = true)),
        CommonTrigger.PrevTab to listOf(if (mac) primary(Key.LeftBracket, shift = true) else primary(Key.PageUp)),
        CommonTrigger.QuickFixes to listOf(plain(Key.Enter, alt = true)),
        CommonTrigger.ReformatCode to listOf(primary(Key.L, alt = true)),
        CommonTrigger.Rename to listOf(plain(Key.F6, shift = true)),
        CommonTrigger.Replace to listOf(primary(Key.R)),
        CommonTrigger.ReplaceAll to listOf(primary(Key.Enter, alt = true)),
        CommonTrigger.ReplaceOne to listOf(primary(Key.One, shift = true)),
        CommonTrigger.SelectAllOccurrences to listOf(primary(Key.L, shift = true)),
        CommonTrigger.ShowContextMenu to listOf(plain(Key.F10, shift = true)),
        CommonTrigger.ShowGotoFileSymbols to listOf(primary(Key.F12)),
        CommonTrigger.ToggleGotoPreview to listOf(primary(Key.P, alt = true)),
        CommonTrigger.WrapLine to listOf(plain(Key.Enter)),
        // the window's layout: panels, zoom, splits and tabs
        ActionId("fleet.ToggleLeftPanel") to listOf(plain(Key.One, alt = true)),
        ActionId("fleet.ToggleRightPanel") to listOf(plain(Key.Two, alt = true)),
        ActionId("fleet.ToggleBottomPanel") to listOf(plain(Key.Three, alt = true)),
        ActionId("fleet.HideActivePanel") to listOf(plain(Key.Escape, shift = true)),
        ActionId("fleet.HideAllPanels") to listOf(primary(Key.F12, shift = true)),
        ActionId("fleet.ZoomIn") to listOf(primary(Key.Equals), primary(Key.Equals, shift = true), primary(Key.NumPadAdd)),
        ActionId("fleet.ZoomOut") to listOf(primary(Key.Minus), primary(Key.NumPadSubtract)),
        ActionId("fleet.ResetZoom") to listOf(primary(Key.Zero), primary(Key.NumPad0)),
        ActionId("fleet.ToggleDistractionFreeMode") to listOf(primary(Key.F11, shift = true)),
        ActionId("fleet.ToggleAnimation") to listOf(primary(Key.A, alt = true, shift = true)),
        ActionId("fleet.TogglePaintFlashing") to listOf(primary(Key.F, alt = true, shift = true)),
        ActionId("fleet.ToggleUIInspector") to listOf(primary(Key.I, alt = true, shift = true)),
        ActionId("fleet.RenameWorkspace") to listOf(primary(Key.R, alt = true, shift = true)),
        ActionId("fleet.CloseTabsToTheRight") to listOf(primary(Key.W, alt = true, shift = true)),
        ActionId("fleet.ReopenClosedTab") to listOf(primary(Key.T, shift = true)),
        ActionId("fleet.CloseAllTabs") to listOf(primary(Key.W, shift = true)),
        ActionId("fleet.CloseUnmodifiedTabs") to listOf(primary(Key.U, alt = true)),
        ActionId("fleet.CloseOtherTabs") to listOf(primary(Key.W, alt = true)),
        ActionId("fleet.PinTab") to listOf(primary(Key.P, alt = true, shift = true)),
        FleetActionIds.SplitRight.id to listOf(primary(Key.Backslash)),
        FleetActionIds.SplitDown.id to listOf(primary(Key.Backslash, shift = true)),
        FleetActionIds.Unsplit.id to listOf(primary(Key.Backslash, alt = true)),
        FleetActionIds.UnsplitAll.id to listOf(primary(Key.Backslash, alt = true, shift = true)),
        FleetActionIds.FocusNextSplit.id to listOf(primary(Key.RightBracket, alt = true)),
        FleetActionIds.FocusPreviousSplit.id to listOf(primary(Key.LeftBracket, alt = true)),
        FleetActionIds.FocusFirstSplit.id to listOf(primary(Key.MoveHome, alt = true)),
        FleetActionIds.FocusLastSplit.id to listOf(primary(Key.MoveEnd, alt = true)),
        FleetActionIds.FocusLeftSplit.id to listOf(primary(Key.DirectionLeft, alt = true, shift = true)),
        FleetActionIds.FocusRightSplit.id to listOf(primary(Key.DirectionRight, alt = true, shift = true)),
        FleetActionIds.FocusTopSplit.id to listOf(primary(Key.DirectionUp, alt = true, shift = true)),
        FleetActionIds.FocusBottomSplit.id to listOf(primary(Key.DirectionDown, alt = true, shift = true)),
        FleetActionIds.MoveTabToNextSplit.id to listOf(primary(Key.RightBracket, alt = true, shift = true)),
        FleetActionIds.MoveTabToPreviousSplit.id to listOf(primary(Key.LeftBracket, alt = true, shift = true)),
        FleetActionIds.MoveTabToFirstSplit.id to listOf(primary(Key.MoveHome, alt = true, shift = true)),
        FleetActionIds.MoveTabToLastSplit.id to listOf(primary(Key.MoveEnd, alt = true, shift = true)),
        FleetActionIds.MoveTabToLeftSplit.id to listOf(primary(Key.H, alt = true, shift = true)),
        FleetActionIds.MoveTabToRightSplit.id to listOf(primary(Key.L, alt = true, shift = true)),
        FleetActionIds.MoveTabToTopSplit.id to listOf(primary(Key.K, alt = true, shift = true)),
        FleetActionIds.MoveTabToBottomSplit.id to listOf(primary(Key.J, alt = true, shift = true)),
        FleetActionIds.MoveTabToAnotherSplit.id to listOf(primary(Key.O, alt = true, shift = true)),
        // the goto panel
        ActionId("fleet.ShowGotoActionPanel") to listOf(primary(Key.A, shift = true)),
        ActionId("fleet.ShowGotoFilePanel") to listOf(primary(Key.N, shift = true)),
        ActionId("fleet.ShowRecentFilesPanel") to listOf(primary(Key.E)),
        ActionId("fleet.ShowSwitcher") to listOf(KeyStroke(Key.Tab, ctrl = true)),
        ActionId("fleet.ShowSwitcherBackward") to listOf(KeyStroke(Key.Tab, ctrl = true, shift = true)),
        FleetActionIds.ShowGotoToolPanel.id to listOf(primary(Key.E, shift = true)),
        FleetActionIds.ShowGotoLinePanel.id to listOf(primary(Key.L)),
        ActionId("fleet.FindInPath") to listOf(primary(Key.F, shift = true)),
        ActionId("fleet.ReplaceInPath") to listOf(primary(Key.R, shift = true)),
        ActionId("fleet.ShowRevealInPanel") to listOf(plain(Key.F1, alt = true)),
        ActionId("fleet.MinimizeWindow") to if (mac) listOf(primary(Key.M)) else emptyList(),
      ))
    }

    val Default: Keymap by lazy { default() }
  }
}
