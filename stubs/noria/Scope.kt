// Stand-in for noria's keyed scopes: a part of the composition that keeps its state under a key, as Compose's key() does.
package noria

/** Runs [body] in a group of the composition keyed by [key]: its state follows the key when siblings move. */
fun <T> NoriaContext.scope(key: Any?, body: NoriaContext.() -> T): T {
  composer.startMovableGroup(keyOf(body), key)
  try {
    return body()
  }
  finally {
    composer.endMovableGroup()
  }
}
