// Stand-in for noria.model's triggers: what starts an action — a common trigger that the keymap binds to key strokes,
// or the id of the action itself.
package noria.model

/** Starts the actions that list it; the keymap binds key strokes to triggers. */
interface Trigger

/** Names an action; every action is also started by its own id. */
data class ActionId(val id: String) : Trigger {
  override fun toString(): String = id
}

/** The triggers that the program's actions share; [Keymap] gives each its default key strokes. */
enum class CommonTrigger : Trigger {
  AddNextOccurrence,
  AddPrevOccurrence,
  AlternativeConfirm,
  ArrowDown,
  ArrowUp,
  Cancel,
  CloseTab,
  Confirm,
  ConfirmDialog,
  Copy,
  Cut,
  Exit,
  ExtractFunction,
  ExtractVariable,
  Find,
  FindUsages,
  FocusNext,
  FocusPrev,
  GoToDefinition,
  GoToImplementations,
  GoToSuper,
  GoToTypeDefinition,
  GotoNextHistoryItem,
  GotoPrevHistoryItem,
  Inline,
  InsertNewlineCharacter,
  NewScratchFile,
  NextOccurrence,
  NextTab,
  OpenInTab,
  Paste,
  PrevOccurrence,
  PrevTab,
  QuickFixes,
  ReformatCode,
  Rename,
  Replace,
  ReplaceAll,
  ReplaceOne,
  SelectAllOccurrences,
  ShowContextMenu,
  ShowGotoFileSymbols,
  ToggleGotoPreview,
  WrapLine,
}

/** The ids of the actions that the platform names and the front end registers. */
enum class FleetActionIds {
  EditColorTheme,
  FocusBottomSplit,
  FocusFirstSplit,
  FocusLastSplit,
  FocusLeftSplit,
  FocusNextSplit,
  FocusPreviousSplit,
  FocusRightSplit,
  FocusTopSplit,
  MoveTabToAnotherSplit,
  MoveTabToBottomSplit,
  MoveTabToFirstSplit,
  MoveTabToLastSplit,
  MoveTabToLeftSplit,
  MoveTabToNextSplit,
  MoveTabToPreviousSplit,
  MoveTabToRightSplit,
  MoveTabToTopSplit,
  ShowAboutDialog,
  ShowGotoLinePanel,
  ShowGotoThemePanel,
  ShowGotoToolPanel,
  SplitDown,
  SplitRight,
  ToggleSmartMode,
  Unsplit,
  UnsplitAll;

  val id: ActionId = ActionId("fleet.$name")
}
