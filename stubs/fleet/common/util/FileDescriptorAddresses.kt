// Stand-in for fleet.common.util's file descriptor helpers.
package fleet.common.util

import fleet.api.FileAddress
import fleet.api.FileDescriptor

val FileDescriptor.fileAddress: FileAddress get() = address
