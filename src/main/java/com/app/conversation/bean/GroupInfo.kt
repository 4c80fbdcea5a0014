/*
 * groupLength and position start at 0 until a caller assigns them.
 */
package com.app.conversation.bean

/**
 * 联系人列表的分组（索引字母）信息：groupLength 为该组条目数，position 为条目在组内的位置。
 */
class GroupInfo(val groupName: Char, val name: String?) {
    var groupLength: Int = 0
    var position: Int = 0
}
