/*
 * Ping message that carries only the ping type string.
 */
package com.zenverio.ws.model

data class PingMsg(
        val type: String = InnerMsgType.Ping
)
