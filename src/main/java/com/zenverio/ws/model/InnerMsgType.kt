/*
 * Type strings placed in the type field of login and ping messages.
 */
package com.zenverio.ws.model

object InnerMsgType {
    var Login = "login"
        private set
    var Ping = "ping"
        private set
}
