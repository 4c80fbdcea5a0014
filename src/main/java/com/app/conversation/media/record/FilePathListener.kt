package com.app.conversation.media.record

/**
 * Receives the path of a finished recording.
 */
interface FilePathListener {
    fun getPath(path: String)
}
