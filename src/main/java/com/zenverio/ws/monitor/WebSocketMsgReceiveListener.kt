/*
 * Callback that receives each incoming message as a raw string.
 */
package com.zenverio.ws.monitor

interface WebSocketMsgReceiveListener {
    fun receiveMsg(msg:String)
}
