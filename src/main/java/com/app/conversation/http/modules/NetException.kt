package com.app.conversation.http.modules

import java.io.IOException

/**
 * A reply whose envelope carries a non-zero code (see ErrorCode), with the server's message.
 */
class NetException(val code: Int, val msg: String?) : IOException("code=$code, msg=$msg")
