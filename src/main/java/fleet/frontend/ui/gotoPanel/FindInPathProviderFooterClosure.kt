/*
 * Builds the footer row of the find-in-path panel, holding right-aligned "Replace" and "Replace
 * All" buttons 8 dp apart. Its padding and border depend on the current goto-panel style. Both
 * buttons read the replacer's replaceInProgress cell and are disabled while it is true. Each click
 * handler is a closure holding its captured values, and only Replace receives the list state.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.Edge
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.frontend.GotoPanelStyle
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.gotoPanelStyleKey
import fleet.util.enumSetOf
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.components.list.ListState

internal class FindInPathProviderFooterClosure(replacer: Replacer, result: FindInPathResults?, listState: StateCell<ListState>, replacement: TextInputData) : Function1<ColumnScope, Unit>{
	private val replacer: Replacer = replacer
	private val result: FindInPathResults? = result
	private val listState: StateCell<ListState> = listState
	private val replacement: TextInputData = replacement
  override operator fun invoke(column: ColumnScope) {
	  // The column scope must also be a NoriaContext, or this cast throws ClassCastException.
	  val context = column as NoriaContext
    noria.impl.Runtime.enterScope(context, 644)
	  // The Old style gets 16 dp top and 12 dp bottom padding plus a regular-thickness border on
	  // the top edge only. Any other style leaves the modifier unchanged here.
	  val modifier = Modifier.let {
		  val condition = IslandsLayoutKeys.gotoPanelStyleKey.current === GotoPanelStyle.Old
		  if (condition){
			  it.padding(top = 16.dp, bottom = 12.dp).surface(Thickness.regular, context.theme[ThemeKeys.border], enumSetOf(Edge.Top))
		  }
		  else {
			  it
		  }
	  }
	  val modifier1 = modifier.let {
		  // The New style gets 4 dp top and 12 dp bottom padding with no border. A style that is
		  // neither Old nor New gets neither branch, only the end padding below.
		  val condition = IslandsLayoutKeys.gotoPanelStyleKey.current === GotoPanelStyle.New
		  if (condition){
			  it.padding(top = 4.dp, bottom = 12.dp)
		  }
		  else {
			  it
		  }
	  }
	  // End padding is added after the style-dependent padding and border modifiers.
	  val modifier2 = modifier1.padding(end = GotoPanelPadding)
	  val arrangement = Arrangement.spacedBy(8.dp, Alignment.End)
	  val verticalAlignment = Alignment.CenterVertically
	  val footerButtons = noria.impl.Runtime.closure(arrayOf(replacer, result, listState, replacement), { row: RowScope ->
		  val buttonContext = row as NoriaContext
      noria.impl.Runtime.enterScope(buttonContext, 642)
		  // This read goes through the row scope, and the Replace All button below does the same.
		  val enabled = !row.read(replacer.replaceInProgress)
		  // Unlike Replace All, this handler also captures listState.
		  val replaceAction = noria.impl.Runtime.closure(arrayOf(replacer, result, listState, replacement), FindInPathProviderFooterClosure1x3x1(replacer, result, listState, replacement))
		  buttonContext.Button(text = "Replace", enabled = enabled, onClick = replaceAction)
      noria.impl.Runtime.exitScope(buttonContext)
      noria.impl.Runtime.enterScope(buttonContext, 643)
		  val replaceAllEnabled = !row.read(replacer.replaceInProgress)
		  // The Replace All handler captures the replacer, result and replacement but not
		  // listState.
		  val replaceAllAction = noria.impl.Runtime.closure(arrayOf(replacer, result, replacement), FindInPathProviderFooterClosure1x3x2(replacer, result, replacement))
		  buttonContext.Button(text = "Replace All", enabled = replaceAllEnabled, onClick = replaceAllAction)
      noria.impl.Runtime.exitScope(buttonContext)
	  })
	  context.Row(modifier2, arrangement, verticalAlignment, content = footerButtons)
    noria.impl.Runtime.exitScope(context)
  }
}
