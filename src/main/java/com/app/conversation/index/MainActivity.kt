/*
 * Hosts the main screen, where a radio-group tab bar switches a navigation host between four
 * fragments, and ties the session's background work to this activity's lifecycle. onCreate starts
 * the socket after a one-second delay, syncs contacts, starts location and loads the user profile.
 * It also turns items from the socket's notification channel into system notifications and polls
 * for new-contact counts once a minute. EventBus handlers are registered in onCreate and released
 * in onDestroy: token expiry and logout send the user to the login screen, while login success and
 * contact-sync events feed back into this activity. refresh repeats most startup steps and passes
 * refresh on to each BaseFragment inside the nav host.
 */
package com.app.conversation.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.base.BaseApplication
import com.app.conversation.base.BaseFragment
import com.app.conversation.base.push.PushClient
import com.app.conversation.bean.FriendRequestBean
import com.app.conversation.bean.MessageBean
import com.app.conversation.bean.OperatorBean
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.bean.event.LoginSuccessEvent
import com.app.conversation.bean.event.LogoutEvent
import com.app.conversation.bean.event.SyncContactsEvent
import com.app.conversation.bean.event.TokenInvalidEvent
import com.app.conversation.constant.BaseConfigKey
import com.app.conversation.constant.ParamsKey
import com.app.conversation.login.LoginActivity
import com.app.conversation.repo.ChatRepository
import com.app.conversation.repo.ContactsRepository
import com.app.conversation.repo.GroupRepository
import com.app.conversation.utils.DeviceUtil
import com.app.conversation.utils.LocationUtils
import com.app.conversation.utils.NotificationUtils
import com.app.conversation.utils.StatusBarTextColorUtil
import com.app.conversation.utils.UserUtil
import com.app.conversation.viewmodel.UserProfileViewModel
import com.app.conversation.websocket.WebSocketClient
import com.tencent.bugly.beta.Beta
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

class MainActivity : BaseActivity() {

    val userProfileViewModel:UserProfileViewModel by viewModel()
    val contactsViewModel:ContactsViewModel by viewModel()
    /**
     * Built directly on first use rather than through the viewModel delegate, so each activity
     * instance gets its own instance.
     */
    val mainViewModel by lazy {
        MainViewModel(application)
    }

    val client:WebSocketClient by inject()

    override fun onCreate(savedInstanceState: Bundle?) {

        // Cleared before super.onCreate; the status bar is styled by the calls that follow
        // instead.
        isInitStatusBarColor = false

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarTran(true)
        StatusBarTextColorUtil.setStatusBarTextColor(this, true)
        // Must stay paired with the unregister in onDestroy, or events would reach a destroyed
        // activity.
        EventBus.getDefault().register(this)
        initView()
        startSocket()
        // Called directly with a fresh event; the same method also runs whenever a
        // SyncContactsEvent is posted.
        syncContactsToLocal(SyncContactsEvent())
        LocationUtils.startLocation(this)
        userProfileViewModel.getUserProfile(BaseApplication.userId, false)

        //observe notification messages
        lifecycleScope.launch {
            // receiveAsFlow hands each element to a single collector, and collection stops when
            // lifecycleScope is cancelled on destroy. Elements of any other type are silently
            // skipped.
            client.notificationChannel.receiveAsFlow().collect {
                if (it is MessageBean){
                    //chat message
                    val data = when(it.ctype){
                        // Image and video messages show a localized label instead of a body, for
                        // example nickname, colon, then the image text. Every other type uses
                        // data.text.
                        MessageBean.IMAGE_MESSAGE -> "${it.nickName}:${getString(R.string.text_image)}"
                        MessageBean.VIDEO_MESSAGE -> "${it.nickName}:${getString(R.string.text_video)}"
                        else -> "${it.nickName}:${it.data?.text}"
                    }
                    NotificationUtils.sendChatNotification(BaseApplication.appContext,it.gid,data,getString(R.string.app_name))
                }else if(it is OperatorBean){
                    // Prefers the attached text c. When it is null, it falls back to the operator
                    // name plus a "no extra message" label, under the friend-request title.
                    val msg = it.c?:"${it.op_uname}:${getString(R.string.no_extra_msg)}"
                    NotificationUtils.sendOperatorNotification(applicationContext,msg,getString(R.string.friend_request))
                }else if(it is FriendRequestBean){
                    val msg = it.cc?:"${it.op_uname}:${getString(R.string.no_extra_msg)}"
                    NotificationUtils.sendFriendRequestNotification(applicationContext,msg,getString(R.string.friend_request),it)
                }
            }
        }

        //observer friend request count
        startGetNewContactMessages()

        PushClient.init(this)

        // Runs only for a logged-in user. GlobalScope lets the hide call finish even if this
        // activity is destroyed first.
        if (BaseApplication.isLogin()) {
            //hide group default
            GlobalScope.launch(Dispatchers.IO) {
                val groupRep: GroupRepository by KoinJavaComponent.inject(GroupRepository::class.java)
                groupRep.hideGroup(BaseConfigKey.SYSTEM_GROUP_ID)
            }
        }

        mainViewModel.unreadCount.observe(this, Observer {
            // Mirrors the unread count onto the message tab's badge each time it changes.
            radio_message.helper.setNewMsgNum(it)
        })

        // Handles the launching intent here; later intents arrive through onNewIntent.
        handleIntent(intent)

        Beta.checkAppUpgrade(false,false)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible, clearing notifications the user is now
        // about to see.
        DeviceUtil.clearNotification(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent:Intent?){
        intent?:return
        // Only index 1 acts. A missing extra defaults to 0, which leaves the message tab selected.
        // contactIntent sets 1.
        if (intent.getIntExtra(ParamsKey.index,0) == 1){
            // performClick checks the button, which fires the checked-change listener and
            // navigates. Posted: from onCreate the nav host has no NavController until its view exists.
            radio_contacts.post { radio_contacts.performClick() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Re-runs the startup work after login, which onLoginSuccess triggers. Child fragments are
     * refreshed before the socket is restarted.
     */
    override fun refresh() {
        super.refresh()
        userProfileViewModel.getUserProfile(BaseApplication.userId, false)

        if (BaseApplication.isLogin()) {
            //hide group default
            GlobalScope.launch(Dispatchers.IO) {
                val groupRep: GroupRepository by KoinJavaComponent.inject(GroupRepository::class.java)
                groupRep.hideGroup(BaseConfigKey.SYSTEM_GROUP_ID)
            }
        }
        syncContactsToLocal(SyncContactsEvent())
        LocationUtils.startLocation(this)
        //refresh
        supportFragmentManager.fragments.forEach {
            if (it is NavHostFragment){
                // Only direct children of the nav host are refreshed. Fragments nested deeper, or
                // that are not BaseFragment, are skipped.
                it.childFragmentManager.fragments.forEach { fragment ->
                    if (fragment is BaseFragment){
                        fragment.refresh()
                    }
                }
            }
        }
        startSocket()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun syncContactsToLocal(event:SyncContactsEvent) {
        // Resolved from Koin on each call rather than held as a field.
        val contactsRepository: ContactsRepository by inject()
        contactsRepository.syncFriends()
    }

    /**
     * 初始化
     */
    private fun initView(){

        // Checked before the listener is attached, so this initial selection triggers no navigate
        // call.
        radio_message.isChecked = true

        //切换
        radioGroup_index.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_message -> {
                    nav_host.findNavController()
                        .navigate(R.id.messageListFragment)
                }
                R.id.radio_contacts -> {
                    nav_host.findNavController()
                        .navigate(R.id.contactsListFragment)
                }
                R.id.radio_discovery -> {
                    nav_host.findNavController()
                        .navigate(R.id.discoveryFragment)
                }
                R.id.radio_mine -> {
                    nav_host.findNavController()
                        .navigate(R.id.mineFragment)
                }
            }
        }

        //跳转登录页面
        radio_mine.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP){
                // On ACTION_UP while logged out, returning true consumes the touch, so the tab is
                // never checked and the login screen opens instead. Returning false lets the
                // normal click check the tab and navigate.
                if (!BaseApplication.isLogin()) {
                    startActivity(Intent(this,LoginActivity::class.java))
                    true
                }else{
                    false
                }
            }else{
                false
            }
        }

        contactsViewModel.newContactsMessage.observe(this, Observer {
            // A null value is ignored, and the badge keeps its previous count.
            if (it != null){
                radio_contacts.helper.setNewMsgNum(it.count)
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTokenInvalidEvent(event: TokenInvalidEvent) {
        // Clears only the token before closing the socket and returning to login. Unlike onLogout,
        // saved user info and local data are kept.
        UserUtil.clearUserToken()
        //关闭 WebSocket 连接
        val webSocketClient: WebSocketClient by inject()
        webSocketClient.close()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent) {
        UserUtil.clearUserToken()
        UserUtil.saveUserInfo(UserInfoBean())
        //关闭 WebSocket 连接
        val webSocketClient: WebSocketClient by inject()
        webSocketClient.close()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
        val contactsRepository: ContactsRepository by inject()
        // Contacts are deleted on the main thread after finish(). Chats and groups are cleared on
        // IO in GlobalScope, because lifecycleScope is cancelled once this activity is destroyed.
        // Inside that block, data is deleted before the default group and default chat are
        // recreated.
        contactsRepository.deleteAll()
        GlobalScope.launch (Dispatchers.IO){
            val messageRepository: ChatRepository by inject()
            messageRepository.deleteAll()
            val groupRepository: GroupRepository by inject()
            groupRepository.removeAll()
            groupRepository.initDefaultGroup()
            messageRepository.initDefaultChat()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginSuccessEvent) {
        refresh()
    }

    private fun startSocket(){
        lifecycleScope.launch {
            // Waits one second before initialising. Because it runs in lifecycleScope, it is
            // cancelled if the activity is destroyed within that second. Each call to startSocket
            // launches a new attempt.
            delay(1000)
            client.initSocket()
        }
    }

    private fun startGetNewContactMessages(){
        lifecycleScope.launch(Dispatchers.IO) {
            // The counter caps the loop at Int.MAX_VALUE passes. At one pass per minute that is
            // 2,147,483,647 minutes, about 4,080 years, so in practice the loop ends when
            // lifecycleScope is cancelled during delay.
            var i = 0
            while (i < Int.MAX_VALUE) {

                contactsViewModel.getNewContactsMessages()

                delay(1000*60)
                i++
            }
        }
    }

    companion object{
        /**
         * Sets index to 1, so handleIntent selects the contacts tab whether the intent arrives at
         * onCreate or at onNewIntent.
         */
        fun contactIntent(context:Context):Intent{
            return Intent(context,MainActivity::class.java).apply {
                putExtra(ParamsKey.index,1)
            }
        }
    }
}
