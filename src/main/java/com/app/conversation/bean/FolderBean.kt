/*
 * Folder entry with name, path and cover; count starts at zero and select at false.
 */
package com.app.conversation.bean

data class FolderBean(val name: String,
                      val path: String,
                      val cover: String,

                      var count: Int = 0,
                      //是否选中
                      var select: Boolean = false)
