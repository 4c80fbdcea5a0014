/*
 * Sets up process-wide state when the app starts: onCreate stores the application context and
 * screen size, starts network setup on an IO coroutine, registers Koin bindings, schedules a
 * periodic worker and creates the chat notification channel. The companion object exposes this
 * state statically. It caches the user code, user id and access token read from UserUtil until
 * clearUserToken empties them. Foreground state is the number of started minus stopped activities.
 * The repositories in the companion resolve from Koin on first use, so startKoin in initModule
 * must run before the coroutine at the end of onCreate touches them.
 */
package com.app.conversation.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.app.conversation.database.AppDatabase
import com.app.conversation.constant.UrlConst
import com.app.conversation.http.NetClient
import com.app.conversation.index.ChatViewModel
import com.app.conversation.index.ContactsViewModel
import com.app.conversation.index.GroupViewModel
import com.app.conversation.index.OpenConversationViewModel
import com.app.conversation.index.UploadFileViewModel
import com.app.conversation.repo.ChatRepository
import com.app.conversation.repo.ContactsRepository
import com.app.conversation.repo.GroupRepository
import com.app.conversation.share.ShareManager
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.UserUtil
import com.app.conversation.viewmodel.AddFriendViewModel
import com.app.conversation.viewmodel.GroupSettingViewModel
import com.app.conversation.viewmodel.OpenGroupListViewModel
import com.app.conversation.viewmodel.PersonInfoViewModel
import com.app.conversation.viewmodel.UserProfileViewModel
import com.app.conversation.websocket.WebSocketClient
import com.app.conversation.worker.SoftConfigWorker
import com.zenverio.ws.utils.WebSocketManager
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.inject

/**
 * Also hands WorkManager its configuration through Configuration.Provider.
 */
class BaseApplication : Application(), Configuration.Provider {

    val TAG = "BaseApplication"

    @SuppressLint("StaticFieldLeak")
    companion object {//软件角度上，对象是存在于方法区的static成员变量里

        /**
         * Raised in onActivityStarted and lowered in onActivityStopped. When one activity opens
         * another, the new one starts before the old one stops, so the count stays above zero
         * during the switch.
         */
        private var activityInForegroundCount: Int = 0

        /**
         * True while at least one activity is between onStart and onStop; after one start and one
         * stop the count is 0 and this is false.
         */
        val isAppForeground: Boolean
            get() = activityInForegroundCount > 0

        // 屏幕宽度
        @JvmStatic
        var mScreenWidth: Int = 0

        // 屏幕高度
        @JvmStatic
        var mScreenHeight: Int = 0

        //app的协程作用域，用于一些全局需要使用协程的作用域
        val coroutineScope = CoroutineScope(Dispatchers.Default)

        /**
         * Lazy Koin lookups: the first read resolves the binding, so reading either before
         * startKoin has run in initModule fails because no Koin context exists yet.
         */
        val groupRepository: GroupRepository by inject(GroupRepository::class.java)
        val chatRepository: ChatRepository by inject(ChatRepository::class.java)

        private var simpleCache: Cache? = null
        private var ucode: String = ""
        private var uid: String = ""
        /**
         * Assigned at the top of onCreate; reading appContext before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var context: Context
        private var accessToken: String = ""

        @JvmStatic
        val appContext: Context get() {
            return context
        }

        /**
         * An empty cache means not loaded, so the value is re-read from the stored token. A
         * missing token, user or ucode yields an empty string, and the lookup is repeated on every
         * later call until one is stored.
         */
        @JvmStatic
        val userCode: String get() {
            if (ucode.isEmpty()) {
                ucode = UserUtil.getUserToken()?.user?.ucode ?: ""
            }
            return ucode
        }

        /**
         * Same empty-means-unloaded caching as userCode, reading uid.
         */
        @JvmStatic
        val userId: String get() {
            if (uid.isEmpty()) {
                uid = UserUtil.getUserToken()?.user?.uid ?: ""
            }
            return uid
        }

        /**
         * A token set through setAccessToken is returned until cleared. Setting an empty string
         * makes the next read fall back to the token held by UserUtil.
         */
        @JvmStatic
        fun getAccessToken(): String {
            if (accessToken.isEmpty()) {
                accessToken = UserUtil.getUserToken()?.token?.access_token ?: ""
            }
            return accessToken
        }

        fun setAccessToken(token: String) {
            accessToken = token
        }

        /**
         * Login is judged only by a non-empty user code, not by the access token.
         */
        fun isLogin(): Boolean {
            return userCode.isNotEmpty()
        }

        /**
         * Clears only these in-memory copies; the getters reload from UserUtil on next read, so
         * they come back unless the stored token has also been removed.
         */
        fun clearUserToken() {
            accessToken = ""
            ucode = ""
            uid = ""
        }

        @JvmStatic
        fun isDebuggable(): Boolean {
            return true
        }

        /**
         * Double-checked creation under the class lock. The outer null check skips locking once
         * the cache exists, and the inner one stops two threads that both passed it from building
         * two SimpleCache instances over the same folder, which SimpleCache does not allow.
         */
        fun getSimpleCache(): Cache? {
            val file: File = FileUtils.getMediaCacheFile()
            if (file != null && simpleCache == null) {
                //加锁，保证外部是单例
                synchronized(BaseApplication::class.java) {
                    if (simpleCache == null) {
                        // Least recently used entries are evicted once the cache exceeds 256 *
                        // 1024 * 1024 = 268,435,456 bytes.
                        simpleCache = SimpleCache(
                                file, LeastRecentlyUsedCacheEvictor((256 * 1024 * 1024).toLong())
                        )
                    }
                    return simpleCache
                }
            } else {
                return simpleCache
            }
        }
    }

    /**
     * Order matters: context is set first because initScreenSize, initNetClient, initSoftConfig
     * and ShareManager.init read it. initModule must come before the coroutine below that resolves
     * the injected repositories.
     */
    override fun onCreate() {
        super.onCreate()
        context = applicationContext

        initScreenSize()
        initNetClient()
        VZUdid.init(applicationContext)
        initModule()
        initSoftConfig()

        ShareManager.init(context)

        // Set before Bugly.init so the upgrade setting is already in place when the SDK starts.
        Beta.autoCheckUpgrade = false
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false)

        createNotificationChannel()

        // Counting on start and stop rather than resume and pause keeps an activity that is partly
        // covered, by a dialog for example, counted as foreground.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityStarted(activity: Activity) {
                activityInForegroundCount++
                FyLog.d(TAG, "onActivityResumed-" + activity.localClassName + "-" + activityInForegroundCount)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                activityInForegroundCount--
                FyLog.d(TAG, "onActivityStopped-" + activity.localClassName + "--" + activityInForegroundCount)
            }

            override fun onActivityPaused(activity: Activity) {

            }
        })

        // Runs on Dispatchers.Default, off the main thread; the default chat is initialised only
        // after initDefaultGroup returns, since both run in sequence in one coroutine.
        coroutineScope.launch {
            groupRepository.initDefaultGroup()
            chatRepository.initDefaultChat()
        }
    }

    // WorkManager starts on demand with this configuration, where no startup provider has started it.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * single entries (the three DAOs and the two socket objects) are built once and shared. Each
     * factory entry builds a new repository per get(), and its get() argument resolves the
     * matching shared DAO by type. viewModel entries are tied to the requesting Activity or
     * Fragment.
     */
    private fun initModule() {
        val module = module {
            single { AppDatabase.getInstance(applicationContext).messageDao }
            factory { ChatRepository(get()) }
            single { WebSocketClient() }
            single { WebSocketManager() }

            single { AppDatabase.getInstance(applicationContext).groupDao }
            factory { GroupRepository(get()) }

            single { AppDatabase.getInstance(applicationContext).contactsDao }
            factory { ContactsRepository(get()) }

            viewModel { GroupViewModel(get()) }
            viewModel { ChatViewModel(get()) }
            viewModel { OpenConversationViewModel(get()) }
            viewModel { UploadFileViewModel() }
            viewModel { ContactsViewModel(get()) }
            viewModel { UserProfileViewModel(get()) }
            viewModel { OpenGroupListViewModel() }
            viewModel { AddFriendViewModel() }
            viewModel { GroupSettingViewModel() }
            viewModel { PersonInfoViewModel() }
        }
        // startKoin may run only once per process; a second call throws, so initModule belongs
        // only in onCreate.
        startKoin {
            androidLogger() // Koin logger
            androidContext(applicationContext)
            modules(module)
        }
    }


    /**
     * Reads the default display size in pixels once at launch, so the stored values keep the
     * orientation the app started in; getSize can leave out system decoration areas.
     */
    private fun initScreenSize() {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        wm.defaultDisplay.getSize(size)
        mScreenHeight = size.y
        mScreenWidth = size.x
    }

    /**
     * onCreate does not wait for this coroutine, so NetClient may still be uninitialised for a
     * short time after startup. Opening the key asset is file I/O, hence Dispatchers.IO.
     */
    private fun initNetClient() {
        //1.先初始化网络部件
        //文档：
        //In general you should only use the GlobalScope when creating a coroutine in the top-most level.
        //For most parts of your application you should be using a CoroutineScope.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // A JVM system property app.base_url, when set, overrides UrlConst.BASE_URL.
                NetClient.init(
                    System.getProperty("app.base_url") ?: UrlConst.BASE_URL,
                    context.resources.assets.open("rsa_private_key_pkcs8.pem")
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * REPLACE cancels any already enqueued softConfig work and enqueues this request on every
     * launch, so the 15-minute period, WorkManager's minimum, restarts from each app start.
     */
    private fun initSoftConfig() {
        //1.WorkManager会根据系统的API版本来为我们选择合适的底层逻辑来实现
        //WorkManager允许我们进行定时的周期性任务
        //任务的最小执行间隔是15分钟
        val softConfigWorkRequest =
            PeriodicWorkRequest.Builder(SoftConfigWorker::class.java, 15, TimeUnit.MINUTES)
                .build()

        //每一个WorkRequest任务，都使用了全局单例的WorkManager管理
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
            "softConfig",
            ExistingPeriodicWorkPolicy.REPLACE,
            softConfigWorkRequest
        )
    }

    /**
     * NotificationChannel exists only from API 26. Creating a channel whose id already exists
     * leaves the user's settings for it unchanged, so running this on every launch is harmless;
     * IMPORTANCE_HIGH allows heads-up display.
     */
    private fun createNotificationChannel() {
        // 创建 NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(com.app.conversation.R.string.channel_chat_id)
            val channelName = getString(com.app.conversation.R.string.channel_chat_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, channelName, importance)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
