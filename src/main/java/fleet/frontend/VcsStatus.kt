package fleet.frontend

/** What version control says of a file. */
enum class VcsStatus { Unknown, NotChanged, Untracked, Added, Modified, Deleted, Conflict, Ignored }
