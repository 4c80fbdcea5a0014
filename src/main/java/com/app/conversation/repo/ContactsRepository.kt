/*
 * Supplies contact lists from two sources: app friends stored through ContactDao, and
 * phone-numbered entries read from the device phonebook through the contacts content provider.
 * Both paths give each contact an index key from getPinYin and sort by it, so "#" entries come
 * before letters in plain string order. syncFriends asks the server for friends changed after the
 * newest stored updated_at and inserts them through the DAO. syncFriends and deleteAll launch
 * their own IO coroutines, while the other DAO calls run on the caller's thread or coroutine.
 */
package com.app.conversation.repo

import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.liveData
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ContactBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.database.ContactDao
import com.app.conversation.http.ExceptionHandler
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ContactsApi
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.PinYinUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.sourceforge.pinyin4j.PinyinHelper
import java.util.Locale

class ContactsRepository(private val contactDao: ContactDao) {

    suspend fun hasContacts(): Boolean {
        // Counts only stored app contacts; phonebook entries are not considered.
        return contactDao.getContactsCount() > 0
    }

    fun getContacts(type: Int): LiveData<List<ContactBean>> {
        if (type == ContactBean.TYPE_APP_CONTACT || type == ContactBean.TYPE_APP_CONTACT_CHOOSE) {
            // Runs again on every DAO emission, recomputing keys and re-sorting the whole list;
            // sortedBy is stable, so contacts with the same key keep DAO order.
            return contactDao.getContacts().map {
                it.map {
                    it.pinYin = getPinYin(it.nickname)
                    it
                }.sortedBy { it.pinYin }
            }
        } else {
            // The phonebook is read once, off the main thread, when this LiveData becomes active;
            // later phonebook changes are not pushed.
            return liveData(Dispatchers.IO) {
                emit(getSystemContacts())
            }
        }
    }

    // Index letter of a name: uppercase pinyin of a leading Han character, the uppercase
    // leading letter, or "#" for anything else
    private fun getPinYin(name: String?): String {
        var pinYin = "#"
        if (!TextUtils.isEmpty(name)) {
            // Safe to index because the empty or null case was excluded above.
            val first = name!![0]
            if (PinYinUtil.isHanYu(first)) {
                // Uses only the first reading that pinyin4j returns for the character, so a
                // character with several readings always sorts under that first one.
                pinYin = PinyinHelper.toHanyuPinyinStringArray(first)[0]
                pinYin = pinYin.uppercase(Locale.getDefault())
            } else if (PinYinUtil.isLetter(first)) {
                pinYin = first.toString().uppercase(Locale.getDefault())
            }
        }
        return pinYin
    }

    private fun getSystemContacts(): List<ContactBean> {
        val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val contacts = mutableListOf<ContactBean>()
        val cr = BaseApplication.appContext.contentResolver
        val query =
            cr.query(uri, arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)
        // A null cursor skips the loop and yields an empty list.
        while (query != null && query.moveToNext()) {
            val contactBean = ContactBean()
            contactBean.type = ContactBean.TYPE_SYSTEM_CONTACT
            contactBean.nickname = query.getString(query.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
            contactBean.tel = query.getString(query.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            // The class matches whitespace, '|' and '-', so "555-01 23" becomes "5550123".
            contactBean.tel = contactBean.tel?.replace(Regex("[\\s|-]"), "")
            contactBean.pinYin = getPinYin(contactBean.nickname)
            contacts.add(contactBean)
            FyLog.i("ContactsViewModel", "" + contactBean.nickname + "--" + contactBean.tel + "--" + contactBean.pinYin)
        }
        query?.close()
        if (contacts.size > 1) {
            contacts.sortBy {
                it.pinYin
            }
        }
        return contacts
    }

    // Fetches friends changed since the newest stored contact and stores them locally
    fun syncFriends() {
        GlobalScope.launch(Dispatchers.IO + ExceptionHandler.exceptionHandler { }) {
            val latestContact = contactDao.getLatestContact()
            // Sends 0 when nothing is stored yet.
            var updated_at = latestContact?.updated_at ?: 0
            val params = mutableMapOf<String, Any?>()
            params[ParamsKey.ucode] = BaseApplication.userCode
            params[ParamsKey.updated_at] = updated_at
            val friendsServiceApi = NetClient.getRetrofit().create(ContactsApi::class.java)
            var result = friendsServiceApi.getFriends(HttpParams.getHeader(params), HttpParams.getParams(params, null))
            // Only a non-null body is stored; exceptions go to the empty handler, leaving stored
            // contacts unchanged.
            if (result.body() != null) {
                contactDao.insertContacts(*result.body()!!.toTypedArray())
            }
        }
    }

    fun delContact(bean: ContactBean) {
        // Runs on the caller's thread, unlike deleteAll, which launches its own IO coroutine.
        contactDao.delContact(bean)
    }

    fun deleteAll() {
        GlobalScope.launch(Dispatchers.IO) {
            contactDao.deleteAll()
        }
    }

    fun getContact(uid:String): ContactBean? {
        // Synchronous lookup on the caller's thread; the result may be null.
        return contactDao.getContact(uid)
    }
}
