/*
 * Callbacks for socket open, close and reconnect events; onClosed does nothing by default.
 */
package com.zenverio.ws.monitor

import okhttp3.Response

interface WebSocketStatusListener {

    fun onOpen(response: Response)

    fun onClosed(code: Int, reason: String) {

    }

    fun onReconnect()

    fun onReconnectSuccess()

    fun onReconnectException(cause: String?)

}
