package fleet.frontend

import andel.lines.Fold
import andel.lines.Inlay

import fleet.kernel.plugins.ContributionScope

import noria.NoriaContext

import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.KClass

/**
 * Both maps are shared by every contribution scope and are keyed by the exact class. A subclass of
 * a registered type finds no renderer, and a later registration of a type replaces the earlier
 * one.
 */
private val foldRenderers = ConcurrentHashMap<KClass<*>, (NoriaContext, Fold) -> Unit>()
private val inlayRenderers = ConcurrentHashMap<KClass<*>, (NoriaContext, Inlay) -> Unit>()

/** Registers how editors draw the placeholder of folds of [type]. */
@Suppress("UNCHECKED_CAST")
fun <T : Fold> ContributionScope.foldingRenderer(type: KClass<T>, renderer: (NoriaContext, T) -> Unit) {
  contribute(Fold::class, type)
  // The unchecked cast holds because foldRendererOf looks up by fold::class, so this renderer only
  // ever gets folds of exactly type T.
  foldRenderers[type] = renderer as (NoriaContext, Fold) -> Unit
}

/** Registers how editors draw inlays of [type]. */
@Suppress("UNCHECKED_CAST")
fun <T : Inlay> ContributionScope.inlayRenderer(type: KClass<T>, renderer: (NoriaContext, T) -> Unit) {
  contribute(Inlay::class, type)
  // Same reasoning as for folds: inlayRendererOf only hands this renderer inlays of exactly type
  // T.
  inlayRenderers[type] = renderer as (NoriaContext, Inlay) -> Unit
}

/** The renderer registered for the class of [fold], if any. */
fun foldRendererOf(fold: Fold): ((NoriaContext, Fold) -> Unit)? = foldRenderers[fold::class]

/** The renderer registered for the class of [inlay], if any. */
fun inlayRendererOf(inlay: Inlay): ((NoriaContext, Inlay) -> Unit)? = inlayRenderers[inlay::class]
