package fleet.frontend.core

import fleet.kernel.StorageKey

/** The storage of the frontend's durable entities. */
val frontendDbStorageKey: StorageKey = StorageKey("frontend")
