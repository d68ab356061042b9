/*
 * Builds the window status bar. It finds the active tab of the last focused panel and stacks that
 * tab's own status bar view above either an editor status bar or an empty bar. The editor status
 * bar is fed from a remembered cell built for the editor of the last shown editor view. The
 * generic StatusBar rows pin left and right content to opposite ends, and the Vim command line is
 * drawn by its renderer inside a boundary.
 */
package fleet.frontend.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.noriaComposed
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.takeIfExists

import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.layout.lastShownView
import fleet.frontend.layout.lastFocusedPanel
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.ui.editor.EditorStatusBar
import fleet.frontend.ui.editor.VimCommandLineRenderer
import fleet.frontend.ui.layout.window.LocalWindowLayoutEntity
import fleet.frontend.ui.navigation.viewStatusBarView

import noria.NoriaContext
import noria.composable
import noria.ui.core.boundary

 private fun Modifier.statusBarStyle(): Modifier {
   return noriaComposed { this }
 }
 
 @Composable
 fun NoriaContext.StatusBarView(modifier: Modifier = Modifier) {
   boundary { composable {
     val window = LocalWindowLayoutEntity.current as WindowRootLayoutEntity
     // Either level of the nested active lookup can be null or a non-tab, and both cases fall
     // through to an empty StatusBar.
     val active = window.lastFocusedPanel.active?.active
     val tab = if (active is TabEntity) {
      active
    }
     else {
      null
    }
     if (tab != null) {
      TabStatusBarView(tab, modifier)
    }
     else {
      StatusBar(modifier) { 
      }
    }
  } }
 }
 
 @Composable
 fun NoriaContext.VimCommandLineView(commandLineRenderer: VimCommandLineRenderer) {
   boundary { 
     with(commandLineRenderer) {
       render()
     }
  }
 }
 
 @Composable
 private fun NoriaContext.TabStatusBarView(tab: TabEntity, modifier: Modifier = Modifier) : Unit {
   val viewEntity = lastShownView(editorViewTypeId)
   // takeIfExists drops a layout entity that no longer exists, so a closed editor yields no editor
   // rather than a stale one.
   val layout = viewEntity?.userEntity as EditorLayoutEntity?
   val editor = layout?.takeIfExists()?.editor
   Layout(content = { 
     val content = tab.content
     when (content) {
       is TabContent.Loading -> null
       is TabContent.Realized -> viewStatusBarView(content.viewEntity)
    }
     if (editor != null) {
       // The cell is created once per composition slot and reused; CellConsumer redraws
       // EditorStatusBar whenever the cell's state changes.
       val statusBarDataCell = rememberCell { 
         EditorStatusBarDataCell(editor)
      }
       CellConsumer(statusBarDataCell) { statusBarDataState -> 
         EditorStatusBar(statusBarDataState) { 
          
        }
      }
    }
     else {
       StatusBar { 
      }
    }
  }, measurePolicy = remember(editor != null) { 
     // Keyed on editor presence, so the policy is rebuilt only when that flips. Children are
     // measured with minHeight 0 so none is forced to the incoming minimum height; the result is
     // the widest child and the summed heights, both clamped to the constraints.
     MeasurePolicy { measurables, constraints -> 
       val placeables = measurables.map { it.measure(constraints.copy(minHeight = 0)) }
       layout(constraints.constrainWidth(placeables.maxOfOrNull { it.width } ?: 0), constraints.constrainHeight(placeables.sumOf { it.height })) { 
         // Stacks children top to bottom, for example heights 20 and 24 land at y=0 and y=20,
         // giving 44 in total.
         placeables.fold(0) { y, placeable -> placeable.place(0, y); y + placeable.height }
      }
    }
  }, modifier = modifier)
 }
 
 @Composable
 fun NoriaContext.StatusBar(leftView: @Composable RowScope.() -> Unit, rightView: @Composable RowScope.() -> Unit, modifier: Modifier = Modifier) : Unit {
   Row(modifier.statusBarStyle(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { 
     leftView.invoke(this)
     // With SpaceBetween the free space goes around this spacer, so left and right content are
     // always at least 24dp apart.
     Spacer(Modifier.width(24.dp))
     rightView.invoke(this)
  }
 }
 
 @Composable
 fun NoriaContext.StatusBar(modifier: Modifier = Modifier, leftView: @Composable RowScope.() -> Unit) : Unit {
   // Same bar with an empty right side.
   StatusBar(leftView, { 
  }, modifier = modifier)
 }
