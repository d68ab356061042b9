/*
 * Renders the placeholder shown when a find-in-path search has no results: a 4 dp gap, then a
 * centred column with a tertiary-coloured "Nothing found" line, a 2 dp gap and at most one link.
 * The link is picked from whether the path and mask inputs are blank and whether any non-replace
 * option is on. Each child is wrapped in a matching enterScope/exitScope pair on the same context.
 * Every early return inside the column runs only after its own exitScope, so the pairs stay
 * balanced.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.FeatureFlags
import fleet.frontend.embeddingSearch
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.ui.text.Link

internal class FindInPathProviderEmptyStatePlaceholderClosure(queryPath: StateCell<TextInputData>,
queryMask: StateCell<TextInputData>,
options: Map<GotoProviderSearchOption, StateCell<Boolean>>) : Function1<ColumnScope, Unit>{
	private val queryPath: StateCell<TextInputData> = queryPath
	private val queryMask: StateCell<TextInputData> = queryMask
	private val options: Map<GotoProviderSearchOption, StateCell<Boolean>> = options
  override operator fun invoke(column: ColumnScope) {
	  // The column scope must also be a NoriaContext, or this cast throws ClassCastException.
	  val context = column as NoriaContext
    noria.impl.Runtime.enterScope(context, 646)
	  context.Spacer(Modifier.height(4.dp))
    noria.impl.Runtime.exitScope(context)
    noria.impl.Runtime.enterScope(context, 654)
	  context.composable { context.gotoPanelHintLabel(builder = noria.impl.Runtime.closure(arrayOf(queryPath, queryMask, options), { hintLabel: NoriaContext ->
		  val pathIsNotBlank = !hintLabel.read(queryPath).content.isBlank()
		  val maskIsNotBlank = !hintLabel.read(queryMask).content.isBlank()
      noria.impl.Runtime.enterScope(hintLabel, 653)
		  val horizontalAlignment = Alignment.CenterHorizontally
		  // Path, mask, options and both flags are passed to the closure as its captured values
		  // along with the lambda.
		  hintLabel.Column(horizontalAlignment = horizontalAlignment, content = noria.impl.Runtime.closure<(ColumnScope) -> Unit>(arrayOf(options, pathIsNotBlank, maskIsNotBlank, queryPath, queryMask), columnContent@{ hintColumn: ColumnScope ->
        noria.impl.Runtime.enterScope(hintColumn as NoriaContext, 647)
			  (hintColumn as NoriaContext).UiText("Nothing found", (hintColumn as ReadScope).theme[ThemeKeys.textTertiary])
        noria.impl.Runtime.exitScope(hintColumn as NoriaContext)
        noria.impl.Runtime.enterScope(hintColumn as NoriaContext, 648)
			  val spacerContext = hintColumn as NoriaContext
			  spacerContext.Spacer(Modifier.height(2.dp))
        noria.impl.Runtime.exitScope(hintColumn as NoriaContext)
			  // The replace option is not treated as a search filter
			  val filters = options.filter { (option, _) -> option.id != FindInPathOptionIDs.replace }
			  // Entered when at least one of path or mask is blank. When both hold text, control
			  // skips straight to the "Search without filters" link.
			  if (!pathIsNotBlank || !maskIsNotBlank){
				  // Example: with the case-sensitive option on and the others off, anyEnabled is
				  // true, so the link below offers to drop the filters.
				  val anyEnabled = filters.values.any { it.readNonReactive() }
				  if (!anyEnabled){
					  // Reaching here means mask is blank, so a non-blank path alone narrows the
					  // search. Example: path "src", mask "" and no filters on gives "Search in
					  // the whole project".
					  if (pathIsNotBlank){
            noria.impl.Runtime.enterScope(hintColumn as NoriaContext, 650)
						  val linkContext = hintColumn as NoriaContext
						  linkContext.Link("Search in the whole project", onClick = noria.impl.Runtime.closure(arrayOf(queryPath), FindInPathProviderEmptyStatePlaceholderClosure1x1x1x3(queryPath)))
            noria.impl.Runtime.exitScope(hintColumn as NoriaContext)
						  return@columnContent
					  }
					  // Here path is blank, so only the mask is narrowing. Example: path "" and
					  // mask "*.kt" give "Search without file mask".
					  if (maskIsNotBlank){
            noria.impl.Runtime.enterScope(hintColumn as NoriaContext, 651)
						  val linkContext = hintColumn as NoriaContext
						  linkContext.Link("Search without file mask", onClick = noria.impl.Runtime.closure(arrayOf(queryMask), FindInPathProviderEmptyStatePlaceholderClosure1x1x1x4(queryMask)))
            noria.impl.Runtime.exitScope(hintColumn as NoriaContext)
						  return@columnContent
					  }
					  // Both inputs are blank and no filter is on. The AI link appears only when
					  // the feature flag is set; otherwise the column ends after "Nothing found".
					  if (FeatureFlags.embeddingSearch){
            noria.impl.Runtime.enterScope(hintColumn as NoriaContext, 652)
						  val linkContext = hintColumn as NoriaContext
						  linkContext.Link("Search with AI", onClick = noria.impl.Runtime.closure(arrayOf<Any?>(), FindInPathProviderEmptyStatePlaceholderClosure1x1x1x5))
            noria.impl.Runtime.exitScope(hintColumn as NoriaContext)
					  }
					  // Without this return, the "Search without filters" link would also be added
					  // in the cases handled above.
					  return@columnContent
				  }
			  }
        // Reached when both inputs hold text, or when at least one is blank and some filter is on.
        noria.impl.Runtime.enterScope(hintColumn as NoriaContext, 649)
			  val linkContext = hintColumn as NoriaContext
			  // The handler gets the filtered map, so the replace option is never among the
			  // options this link acts on.
			  linkContext.Link("Search without filters", onClick = noria.impl.Runtime.closure(arrayOf(queryPath, queryMask, filters), FindInPathProviderEmptyStatePlaceholderClosure1x1x1x2(queryPath, queryMask, filters)))
        noria.impl.Runtime.exitScope(hintColumn as NoriaContext)
		  }))
      noria.impl.Runtime.exitScope(hintLabel)
	  })) }
    noria.impl.Runtime.exitScope(context)
  }
}
