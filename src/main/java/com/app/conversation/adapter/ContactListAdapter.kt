/*
 * Binds contact rows in a mode chosen by mType. System-contact rows show a text avatar made from
 * the nickname's first character and an action label whose look and click target depend on friend
 * and registered. Other rows show a loaded avatar that opens the user page, plus a multi-select
 * checkbox except for app contacts. User actions go out through ActionClickListener, and every
 * selection change passes the full list of selected items in the adapter's data.
 */
package com.app.conversation.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.conversation.bean.ContactBean
import com.app.conversation.index.UserPageActivity
import com.app.conversation.utils.loadUserAvatar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.app.conversation.R

/**
 * mType fixes the binding mode for every row; a null actionClickListener leaves the add, invite
 * and selection callbacks silent.
 */
class ContactListAdapter(
    layoutId: Int,
    val mType: Int,
    val actionClickListener: ActionClickListener?
) : BaseQuickAdapter<ContactBean, BaseViewHolder?>(layoutId) {

    override fun convert(helper: BaseViewHolder?, item: ContactBean?) {
        helper?.setText(R.id.text_name, item?.nickname)
        item?.also {
            if (mType == ContactBean.TYPE_SYSTEM_CONTACT) {
                val actionTextView: TextView? = helper?.getView(R.id.text_action)
                helper?.setText(R.id.text_avatar, it.nickname?.first().toString())
                // The label is made visible first because the last case below hides it, and a
                // recycled row may arrive hidden.
                actionTextView?.visibility = View.VISIBLE
                // Cases are checked in order: an existing friend, then registered above 0 for an
                // add button, then registered exactly 0 for an invite button, and otherwise the
                // label is hidden.
                when (it.friend > 0) {
                    true -> {
                        // Background and listener are cleared so that a recycled row which showed
                        // an add or invite button becomes a plain label that ignores taps.
                        actionTextView?.background = null
                        actionTextView?.setOnClickListener(null)
                        actionTextView?.text = mContext.getString(R.string.text_already_add)
                        actionTextView?.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.indexTextNormalColor
                            )
                        )
                    }

                    else -> {
                        when (it.registered > 0) {
                            true -> {
                                actionTextView?.setBackgroundResource(R.drawable.bg_contacts_add)
                                actionTextView?.text = mContext.getString(R.string.text_add_friend)
                                actionTextView?.setTextColor(
                                    ContextCompat.getColor(
                                        mContext,
                                        R.color.contacts_add
                                    )
                                )
                                // The lambda captures item, so the callback gets the contact that
                                // was bound to this row at bind time.
                                actionTextView?.setOnClickListener {
                                    actionClickListener?.actionAddFriend(item)
                                }
                            }

                            else -> {
                                when (it.registered == 0) {
                                    true -> {
                                        actionTextView?.setBackgroundResource(R.drawable.bg_contacts_invite)
                                        actionTextView?.text =
                                            mContext.getString(R.string.text_invite)
                                        actionTextView?.setTextColor(
                                            ContextCompat.getColor(
                                                mContext,
                                                R.color.contacts_invite
                                            )
                                        )
                                        actionTextView?.setOnClickListener {
                                            actionClickListener?.actionInviteFriend(item)
                                        }
                                    }

                                    else -> {
                                        actionTextView?.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Rows outside system-contact mode load a real avatar, and tapping it opens the
                // user page for this contact's uid.
                val checkBox: CheckBox? = helper?.getView(R.id.checkbox_user)
                val ivAvatar: ImageView? = helper?.getView(R.id.iv_avatar)
                ivAvatar?.loadUserAvatar(it.avatar)
                ivAvatar?.setOnClickListener {
                    UserPageActivity.launch(mContext, item?.uid)
                }
                when (mType == ContactBean.TYPE_APP_CONTACT) {
                    // App contacts have no selection, so the checkbox is hidden.
                    true -> checkBox?.visibility = View.GONE
                    else -> {
                        if (checkBox != null) {
                            // A recycled row shows this item's selection; its old listener is
                            // dropped first so that setting it changes no other item.
                            checkBox.setOnCheckedChangeListener(null)
                            checkBox.isChecked = item.isSelected
                            checkBox.setOnCheckedChangeListener { _, isChecked ->
                                item.isSelected = isChecked
                                // The selection is rebuilt from the whole data list on each
                                // change, so the listener receives every selected contact and not
                                // just the toggled one; checking a third item after two others
                                // yields a list of three.
                                val selectList = arrayListOf<ContactBean>()
                                data.forEach { itt ->
                                    if (itt.isSelected) {
                                        selectList.add(itt)
                                    }
                                }
                                actionClickListener?.actionSelectContacts(selectList)
                            }
                            // Tapping the whole row toggles the checkbox
                            helper?.getView<View>(R.id.layout_root)?.setOnClickListener {
                                // Setting isChecked fires the listener set above, so a row tap
                                // runs the same selection update as a tap on the checkbox.
                                checkBox.isChecked = !checkBox.isChecked
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Add and invite pass the row's contact; select passes the current full selection.
     */
    interface ActionClickListener {
        fun actionAddFriend(contactBean: ContactBean)

        fun actionInviteFriend(contactBean: ContactBean)

        fun actionSelectContacts(selectedContacts: List<ContactBean>)
    }
}
