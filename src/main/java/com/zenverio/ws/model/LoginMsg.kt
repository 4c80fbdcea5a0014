/*
 * Login message whose type defaults to login and whose ucode defaults to empty.
 */
package com.zenverio.ws.model

data class LoginMsg(
        val type: String = InnerMsgType.Login,
        val ucode: String = ""
)
