/*
 * Room DAO for the message table, grouped per conversation by gid. Inserts replace rows on key
 * conflict; reads fetch 20-row windows before or after a createdTime, or a paging DataSource
 * ordered oldest first.
 */
package com.app.conversation.database

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.app.conversation.bean.MessageBean

@Dao
interface MessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(vararg model: MessageBean)

    @Update
    fun updateMessage(model: MessageBean)

    @Query("UPDATE message SET readStatus = 1 WHERE gid=:gid")
    fun updateMessageReadStatus(gid: String): Int

    @Query("DELETE FROM message WHERE gid=:gid")
    fun deleteMessages(gid: String)

    @Query("delete from message")
    fun deleteAll()

    /**
     * Strictly older than createdTime, newest first, only listed ctype values; passing the oldest
     * loaded time yields the next older page.
     */
    @Query("SELECT * FROM message WHERE gid =:gid AND createdTime <:createdTime AND ctype in(1,9,10000,10001,10002) ORDER BY createdTime DESC LIMIT 20")
    suspend fun getMessages(gid: String, createdTime: Long): List<MessageBean>

    /**
     * Ascending with no ctype filter, so this gives the 20 rows just after createdTime.
     */
    @Query("SELECT * FROM message WHERE gid =:gid AND createdTime >:createdTime ORDER BY createdTime LIMIT 20")
    fun getMessagesAs(gid: String, createdTime: Long): List<MessageBean>

    @Query("SELECT * FROM message WHERE gid =:gid ORDER BY createdTime")
    fun getMessages(gid: String): DataSource.Factory<Int, MessageBean>

    @Query("SELECT * FROM message WHERE fake_id=:message_id")
    fun getMessageByFakeId(message_id: String): MessageBean?

    @Query("select count(*) from message WHERE gid=:gid")
    fun getCount(gid: String): Int
}
