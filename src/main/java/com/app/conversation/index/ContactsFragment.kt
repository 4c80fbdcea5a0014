/*
 * Shows either app contacts or phone-book contacts, chosen by the type argument, in a list with
 * sticky letter headers and a side bar for jumping between letters. onViewCreated asks for
 * READ_CONTACTS when showing phone-book contacts, then getContacts fills the adapter from the view
 * model's LiveData. For phone-book contacts, the numbers are sent to findContacts, and the results
 * that come back through updateList are merged into the rows by phone number. Adapter callbacks go
 * to the view model for adding friends and selecting contacts, or send an SMS invitation.
 * addFriendResult shows or hides a loading dialog and marks the matching row as a friend.
 */
package com.app.conversation.index

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.ContactListAdapter
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.GroupInfo
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.utils.DeviceUtil
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.PermissionUtils
import com.app.conversation.view.SideBar
import com.app.conversation.view.StickySectionDecoration
import com.app.conversation.view.loadingdialog.LoadingDialog
import org.koin.android.viewmodel.ext.android.getSharedViewModel

class ContactsFragment: Fragment() {


    /**
     * The view model is scoped to the hosting activity through Koin, so every fragment of that
     * activity observes the same instance and its LiveData.
     */
    val viewModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<ContactsViewModel>() }

    val type by lazy {
        // If there are no arguments, this falls back to app contacts. A bundle that lacks the key
        // makes getInt return 0 instead.
        arguments?.getInt(ParamsKey.type) ?: ContactBean.TYPE_APP_CONTACT
    }

    private val loadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    companion object{
        /**
         * Keeping the type in the arguments lets a recreated fragment read it again through the
         * lazy type property.
         */
        fun newInstance(contactsType: Int): ContactsFragment{
            return ContactsFragment().apply {
                this.arguments = Bundle().apply {
                    putInt(ParamsKey.type,contactsType)
                }
            }
        }
    }

    /**
     * The adapter is built on first access, which reads type and layoutResId at that moment.
     */
    val adapter by lazy {
        ContactListAdapter(
            layoutResId,
            type,
            object : ContactListAdapter.ActionClickListener {
                override fun actionAddFriend(contactBean: ContactBean) {
                    viewModel.addFriend(
                        contactBean.uid,
                        ConstantValue.ADD_FRIEND_BY_Contact,
                        BaseApplication.userId
                    )
                }

                override fun actionSelectContacts(contactList: List<ContactBean>) {
                    // postValue hands the selection to observers of the shared view model on the
                    // main thread, asynchronously.
                    viewModel.selectContacts.postValue(contactList)
                }

                override fun actionInviteFriend(contactBean: ContactBean) {
                    // An invitation is sent only when the contact has a phone number.
                    contactBean.tel?.also {
                        DeviceUtil.sendSms(
                            requireContext(),
                            it,
                            getString(R.string.invite_sms_text)
                        )
                    }
                }
            })
    }

    internal val layoutResId: Int
        get() = if (type == ContactBean.TYPE_SYSTEM_CONTACT) R.layout.item_find_contacts else R.layout.item_contacts

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    private fun getContacts() {
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        viewModel.getContacts(type).observe(viewLifecycleOwner, Observer { contacts ->
            FyLog.d("ContactsFragment", "get data success")
            adapter.setNewData(contacts)
            if (type == ContactBean.TYPE_SYSTEM_CONTACT) {
                // Numbers are collected for the server lookup and contacts without one are
                // skipped. For example, three contacts with one null tel give two numbers. No
                // lookup is made when the list is empty.
                val telList = mutableListOf<String>()
                contacts.forEach {
                    it.tel?.also { phone ->
                        telList.add(phone)
                    }
                }
                if (telList.isNotEmpty()) viewModel.findContacts(telList)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (type == ContactBean.TYPE_SYSTEM_CONTACT) {
            // Contacts load only from the success callback. Without the permission, the list keeps
            // its empty view.
            PermissionUtils.requestPermissions(
                activity,
                PermissionUtils.PermissionSuccessCallback {
                    getContacts()
                }, Manifest.permission.READ_CONTACTS
            )
        } else {
            getContacts()
        }

        // Each returned contact is compared with every row, and every row with an equal tel gets
        // its uid, friend and registered values. The rows are edited in place, so the whole list
        // is redrawn afterwards.
        viewModel.updateList.observe(viewLifecycleOwner, Observer {
            for (contactBean in it) {
                for (contact in adapter.data) {
                    if (contactBean.tel == contact.tel){
                        contact.uid = contactBean.uid
                        contact.friend = contactBean.friend
                        contact.registered = contactBean.registered
                    }
                }
            }
            adapter.notifyDataSetChanged()
        })

        viewModel.addFriendResult.observe(viewLifecycleOwner, Observer { state ->
            run {
                when (state.status) {
                    RequestState.Status.Loading -> {
                        loadingDialog.show()
                    }
                    RequestState.Status.Success -> {
                        loadingDialog.dismiss()
                        // state.data is compared with each row's uid. Each matching row gets
                        // friend set to 1 and is redrawn on its own.
                        adapter.data.forEachIndexed { index, item ->
                            if (item.uid == state.data){
                                item.friend = 1
                                adapter.notifyItemChanged(index)
                            }
                        }
                    }
                    RequestState.Status.Error -> {
                        // On an error only the dialog is closed, and the rows stay unchanged.
                        loadingDialog.dismiss()
                    }
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.list_contacts).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.list_contacts).adapter = adapter
        // The empty view shows whenever the adapter has no data, for example before contacts
        // arrive.
        adapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.layout_ampyt_contacts,null))

        // Sticky headers group contacts by the first letter of their pinyin
        requireView().findViewById<RecyclerView>(R.id.list_contacts).addItemDecoration(
            StickySectionDecoration(activity,
                object : StickySectionDecoration.GroupInfoCallback {
                    // Rows are grouped by equal first pinyin character across the whole list,
                    // which is scanned on every call. positionInGroup counts the earlier members
                    // of that group. For pinyin A, A, B, A and position 3, the group is 'A',
                    // groupLength is 3 and position is 2.
                    override fun getGroupInfo(position: Int): GroupInfo? {
                        val dataList = adapter.data
                        FyLog.d("ContactsFragment", "getGroupInfo--${dataList.size}")
                        if (dataList.isEmpty()) return null
                        val groupName = dataList[position].pinYin?.first()
                        var positionInGroup = 0
                        var groupLength = 0
                        dataList.forEachIndexed { index, it ->
                            if (it.pinYin?.first() == groupName){
                                if (index == position) positionInGroup = groupLength
                                groupLength++
                            }
                        }
                        // A row without pinyin gets char 0 and a null title.
                        return GroupInfo(groupName ?: 0.toChar(), groupName?.toString()).also {
                            it.groupLength = groupLength
                            it.position = positionInGroup
                        }
                    }
                })
        )

        requireView().findViewById<SideBar>(R.id.side_bar)
            .setOnTouchingLetterChangedListener(object :
                SideBar.OnTouchingLetterChangedListener {
                override fun onTouchingLetterChanged(s: String) {
                    // The touched letter is compared with the string of each row's first pinyin
                    // character. smoothScrollToPosition is called for every matching row in list
                    // order.
                    adapter.data.forEachIndexed { index, it ->
                        if (it.pinYin?.first().toString() == s) {
                            requireView().findViewById<RecyclerView>(R.id.list_contacts)
                                .smoothScrollToPosition(index)
                        }
                    }
                }
            })
    }
}
