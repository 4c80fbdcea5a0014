/*
 * Push payload taken from notification extras: an action name plus an optional pmix JSON string.
 */
package com.app.conversation.base.push

data class PushBO(val action: String, val pmix: String?)
