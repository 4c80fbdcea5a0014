/*
 * Room DAO for the contacts table, keyed by uid. getContacts returns LiveData that queries again
 * whenever the table changes. The other non-suspend methods run on the calling thread.
 */
package com.app.conversation.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.app.conversation.bean.ContactBean

@Dao
interface ContactDao {

    /**
     * REPLACE overwrites any existing row with the same uid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContacts(vararg contactBeans: ContactBean)

    @Delete
    fun delContact(contactBean: ContactBean)

    @Query("delete from contacts")
    fun deleteAll()

    @Query("SELECT * FROM contacts")
    fun getContacts(): LiveData<List<ContactBean>>

    /**
     * Returns the most recently updated contact, or null when the table is empty.
     */
    @Query("SELECT * FROM contacts ORDER BY  updated_at DESC LIMIT 1")
    fun getLatestContact(): ContactBean?

    @Query("SELECT COUNT(*) FROM contacts")
    fun getContactsCount(): Int

    @Query("SELECT * FROM contacts where uid=:uid")
    fun getContact(uid: String): ContactBean?
}
