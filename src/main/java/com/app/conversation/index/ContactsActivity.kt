/*
 * Hosts a ContactsFragment for the integer type extra, which defaults to system contacts. In
 * choose mode, the right title text becomes a confirm button. It stays disabled until the view
 * model's selectContacts list is non-empty. Pressing it returns the selected uids to the caller as
 * a string array list and finishes. The companion builds the launching intent.
 */
package com.app.conversation.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.ContactBean
import com.app.conversation.constant.ParamsKey
import org.koin.android.viewmodel.ext.android.viewModel

class ContactsActivity : BaseActivity() {

    /**
     * Activity-scoped view model whose selectContacts LiveData drives both the confirm button
     * state and the returned result.
     */
    val contactsViewModel: ContactsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
        val type = intent.extras?.getInt(ParamsKey.type) ?: ContactBean.TYPE_SYSTEM_CONTACT
        if (type == ContactBean.TYPE_APP_CONTACT_CHOOSE) {
            findViewById<TextView>(R.id.text_title).text = getString(R.string.title_choose_user)
            findViewById<TextView>(R.id.text_right).run {
                text = getString(R.string.text_confirm)
                // Starts disabled so nothing can be confirmed before the observer below reports a
                // selection.
                isEnabled = false
                setOnClickListener {
                    val intent = Intent()
                    // Only uids are returned, in the order the selection list holds them.
                    val list = contactsViewModel.selectContacts.value?.map { it.uid }
                    intent.putExtras(Bundle().apply {
                        putStringArrayList(
                            ParamsKey.select_list,
                            list as ArrayList<String>
                        )
                    })
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            // Re-enables confirm whenever the selection list becomes non-empty, and disables it
            // again when it empties.
            contactsViewModel.selectContacts.observe(this, Observer { list ->
                findViewById<TextView>(R.id.text_right).isEnabled = list.isNotEmpty()
            })
        } else {
            findViewById<TextView>(R.id.text_title).text = getString(R.string.title_contact)
        }
        // A recreated screen already has its restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
            R.id.frame_container, ContactsFragment.newInstance(type)
        ).commit()

    }

    companion object {
        /**
         * The gid extra is put only when non-null, so callers without a group leave it absent.
         */
        fun getIntent(context: Context, type: Int, gid: String? = null): Intent {
            val intent = Intent(context, ContactsActivity::class.java)
            intent.putExtra(ParamsKey.type, type)
            if (gid != null) {
                intent.putExtra(ParamsKey.gid, gid)
            }
            return intent
        }
    }
}
