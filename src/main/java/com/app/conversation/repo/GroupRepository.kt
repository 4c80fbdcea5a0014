/*
 * Wraps GroupDao so callers can read and change locally stored conversation groups, and fetches
 * one group's details over the network. Hiding and showing a group set its hide flag and write the
 * same row back through updateGroup, so the group stays stored. The paged list of groups and the
 * live unread total come straight from the DAO. initDefaultGroup seeds or revives the system group
 * only while no user is logged in.
 */
package com.app.conversation.repo

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.GroupDetails
import com.app.conversation.bean.GroupWithLastMsg
import com.app.conversation.constant.BaseConfigKey
import com.app.conversation.constant.ParamsKey
import com.app.conversation.database.GroupDao
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ImApi

class GroupRepository(private val groupDao: GroupDao) {
    /**
     * Each read of this property asks the DAO for a new factory that pairs each group with its
     * latest message.
     */
    val groups: DataSource.Factory<Int, GroupWithLastMsg>
        get() = groupDao.getGroupWithLastMsg()

    fun getGroup(groupId: String): GroupBean? {
        return groupDao.getGroup(groupId)
    }

    /**
     * Changes the caller's object in place before saving it, so the caller sees hide = 1
     * afterwards.
     */
    suspend fun hideGroup(groupBean: GroupBean) {
        groupBean.hide = 1
        groupDao.updateGroup(groupBean)
    }

    /**
     * Looks the group up first, so an id with no stored row does nothing.
     */
    suspend fun hideGroup(groupId: String) {
        val group = groupDao.getGroup(groupId)
        if (group != null) {
            group.hide = 1
            groupDao.updateGroup(group)
        }
    }

    suspend fun showGroup(groupBean: GroupBean) {
        groupBean.hide = 0
        groupDao.updateGroup(groupBean)
    }

    suspend fun insertGroup(vararg groupBean: GroupBean) {
        groupDao.insertGroup(*groupBean)
    }

    suspend fun getGroupUnReadCount(groupId: String): Int {
        return groupDao.getGroupUnReadCount(groupId)
    }

    /**
     * True whenever the DAO returns a row for this id.
     */
    suspend fun isLocalGroup(groupId: String): Boolean {
        return groupDao.getGroup(groupId) != null
    }

    suspend fun getGroupDetails(gid: String): GroupDetails? {
        val params = mutableMapOf<String, Any>(ParamsKey.gid to gid)
        val data = mutableMapOf<String, Any>(ParamsKey.ucode to BaseApplication.userCode)
        // Header and body are built from the group id, and the body also carries the current user
        // code. A null response body gives null; otherwise the first element of the returned list
        // is used.
        return NetClient.getRetrofit().create(ImApi::class.java).getGroupDetails(HttpParams.getHeader(params), HttpParams.getParams(params, data)).body()?.first()
    }

    suspend fun removeAll() {
        return groupDao.deleteAll()
    }

    suspend fun update(group: GroupBean) {
        groupDao.updateGroup(group)
    }

    fun getUnReadCount(): LiveData<Int> {
        return groupDao.getUnReadCount()
    }

    suspend fun initDefaultGroup() {
        // Only while logged out: a stored system group is made visible again; otherwise a new one
        // is created, and only if no groups are stored at all.
        if (!BaseApplication.isLogin()) {
            val group = groupDao.getGroup(BaseConfigKey.SYSTEM_GROUP_ID)
            if (group != null) {
                group.hide = 0
                groupDao.updateGroup(group)
            } else {
                if (groupDao.getGroupList().isEmpty()) {
                    val unReadGroup = GroupBean(
                        BaseConfigKey.SYSTEM_GROUP_ID,
                        "鱼游八方",
                        0,
                        System.currentTimeMillis(),
                        "file:///android_asset/imgs/yuyoubafang.jpg",
                        System.currentTimeMillis(),
                        null,
                        null
                    )
                    // The seeded group starts with an unread count of 3.
                    unReadGroup.unReadNum = 3
                    groupDao.insertGroup(unReadGroup)
                }
            }
        }
    }

    /**
     * Not suspend, so the DAO call runs on the caller's thread.
     */
    fun deletePrivateGroup(uid1: String, uid2: String) {
        groupDao.deletePrivateGroup(uid1, uid2)
    }

    fun getPrivateGroup(uid1: String, uid2: String): GroupBean? {
        return groupDao.getPrivateGroup(uid1, uid2)
    }

    suspend fun deleteGroup(group: GroupBean) {
        groupDao.deleteGroup(group)
    }

    suspend fun deleteGroup(gid: String) {
        groupDao.deleteGroup(gid)
    }
}
