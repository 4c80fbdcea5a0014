/*
 * Room entity for the contacts table, keyed by uid; fields marked @Ignore are kept in memory only
 * and are neither stored in nor loaded from the table.
 */
package com.app.conversation.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "contacts")
class ContactBean {
    /**
     * The type constants can be read anywhere but only reassigned inside this class.
     */
    companion object{
        var TYPE_APP_CONTACT_CHOOSE: Int = 1
            private set
        var TYPE_SYSTEM_CONTACT: Int = 2
            private set
        var TYPE_APP_CONTACT: Int = 3
            private set
    }
    var nickname: String = ""
    var avatar: String = ""
    @Ignore var type: Int = 0
    var pinYin: String? = null
    @Ignore var isSelected: Boolean = false
    //1,已关注 未关注 0 未注册 -1 null
    var status : Int = 0
    @Ignore var tel : String? =null
    @Ignore var friend: Int = -1
    @PrimaryKey var uid: String = ""
    var updated_at: Long = 0
    @Ignore var registered: Int = -1
}
