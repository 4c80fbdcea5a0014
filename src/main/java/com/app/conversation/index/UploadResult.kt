/*
 * Holds one path string and one id string together as a single value.
 */
package com.app.conversation.index

data class UploadResult(val path: String, val id: String)
