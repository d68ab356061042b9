package fleet.frontend

import fleet.api.FileAddress

/** Whether [fileAddress] is a file of the machine this front end runs on. */
fun isOnLocalMachine(fileAddress: FileAddress): Boolean = fileAddress.hostId == application.hostId
