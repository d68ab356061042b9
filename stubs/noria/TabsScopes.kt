// Stand-in for noria's context scopes of the layouts with constraints and of animated content: contexts that are
// also the scope Compose gives the content.
package noria

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer

class NoriaConstraintsBoxScope(composer: Composer, scope: BoxWithConstraintsScope) :
  NoriaContext(composer), BoxWithConstraintsScope by scope

class NoriaAnimatedVisibilityScope(composer: Composer, scope: AnimatedVisibilityScope) :
  NoriaContext(composer), AnimatedVisibilityScope by scope
