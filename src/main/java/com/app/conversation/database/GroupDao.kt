/*
 * Room DAO for the groups table, which holds conversations, with some counts read from the message
 * table. getGroupWithLastMsg feeds the paged conversation list and watches both tables, so
 * inserting a message or changing a group refreshes the pages. getUnReadCount likewise drives a
 * live total. In the paged list unReadNum is computed from messages, while getGroup and
 * getGroupList return the unReadNum column as stored.
 */
package com.app.conversation.database

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.GroupWithLastMsg

@Dao
interface GroupDao {

    /**
     * The shown conversations, latest message time first (a conversation's newest user message, as
     * its row shows, or lasMsgTime when that is later), each with its messages; unReadNum is
     * counted from the messages whose readStatus is still 0.
     */
    @Transaction
    @Query("SELECT gid, gname, gtype, createTime, avatar, lasMsgTime, linkName, linkId, alevel, dnd, hide, uid, info, dtype, (SELECT COUNT(*) FROM message WHERE message.gid = groups.gid AND message.readStatus = 0) AS unReadNum FROM groups WHERE hide = 0 ORDER BY MAX(lasMsgTime, IFNULL((SELECT MAX(createdTime) FROM message WHERE message.gid = groups.gid AND message.ctype >= 10000), 0)) DESC")
    fun getGroupWithLastMsg(): DataSource.Factory<Int, GroupWithLastMsg>

    /**
     * Returns null when no row has this gid.
     */
    @Query("SELECT * FROM groups WHERE gid = :gid")
    fun getGroup(gid: String): GroupBean?

    @Update
    suspend fun updateGroup(groupBean: GroupBean)

    /**
     * REPLACE swaps out the whole row with the same gid, so fields such as hide take the bean's
     * values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGroup(vararg groupBean: GroupBean)

    /**
     * Gives the same count the conversation list computes per row, but returned once rather than
     * observed.
     */
    @Query("SELECT COUNT(*) FROM message WHERE gid = :gid AND readStatus = 0")
    suspend fun getGroupUnReadCount(gid: String): Int

    /**
     * Messages are left in place, so a gid inserted again counts its old unread messages in the
     * list.
     */
    @Query("DELETE FROM groups")
    suspend fun deleteAll()

    /**
     * Unread messages of the shown conversations.
     */
    @Query("SELECT COUNT(*) FROM message WHERE readStatus = 0 AND gid IN (SELECT gid FROM groups WHERE hide = 0)")
    fun getUnReadCount(): LiveData<Int>

    /**
     * Includes hidden conversations, unlike the paged list.
     */
    @Query("SELECT * FROM groups")
    suspend fun getGroupList(): List<GroupBean>

    /**
     * A private conversation links its two users through uid and linkId, either way round.
     */
    @Query("DELETE FROM groups WHERE (uid = :uid1 AND linkId = :uid2) OR (uid = :uid2 AND linkId = :uid1)")
    fun deletePrivateGroup(uid1: String, uid2: String)

    /**
     * LIMIT 1 picks one row if conversations exist in both directions; returns null when there are
     * none.
     */
    @Query("SELECT * FROM groups WHERE (uid = :uid1 AND linkId = :uid2) OR (uid = :uid2 AND linkId = :uid1) LIMIT 1")
    fun getPrivateGroup(uid1: String, uid2: String): GroupBean?

    @Delete
    suspend fun deleteGroup(groupBean: GroupBean)

    @Query("DELETE FROM groups WHERE gid = :gid")
    suspend fun deleteGroup(gid: String)
}
