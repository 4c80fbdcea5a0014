/*
 * Integer codes for the connection states, from -1 to 2.
 */
package com.zenverio.ws.common

object WebSocketStatus {
    var DISCONNECTED = -1
        private set
    val CONNECTING = 0
    var CONNECTED = 1
        private set
    var RECONNECT = 2
        private set
}
