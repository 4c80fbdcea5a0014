/*
 * Menu row data: an icon resource id plus title and subtitle text.
 */
package com.app.conversation.bean

data class UserMenuBean(val iconRes: Int, val title: String, val subTitle: String)
