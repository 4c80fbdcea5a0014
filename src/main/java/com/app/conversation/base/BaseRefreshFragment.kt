/*
 * Refreshes a fragment when the user returns after being away longer than outTimeInSec, and can
 * also refresh on a repeating timer. onStop and hiding mark the user as away. onStart and unhiding
 * mark the return. Each of these callbacks records or checks leaveTimeInMillis and then stops or
 * restarts the timer job.
 */
package com.app.conversation.base

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description: 刷新fragment基类
 */
abstract class BaseRefreshFragment : BaseFragment {
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Non-null only while the periodic refresh coroutine runs; startTimer launches nothing while
     * it is set.
     */
    private var timeJob: Job? = null
    /**
     * Time the user left; 0 means not away. Only the first of onStop and hiding sets it, and
     * coming back resets it.
     */
    private var leaveTimeInMillis = 0L

    private val DEFAULT_TIMEOUT_SEC = 60

    protected open val outTimeInSec: Int
        get() = DEFAULT_TIMEOUT_SEC

    abstract fun onRefresh(background: Boolean = false)

    override fun onStop() {
        super.onStop()
        if (leaveTimeInMillis == 0L)
            leaveTimeInMillis = System.currentTimeMillis()
        stopTimer()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (needAutoRefresh())
            startTimer()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // A hidden fragment keeps its away time until onHiddenChanged shows it again.
        if (isHidden)
            return
        // While leaveTimeInMillis is 0, the difference is the whole clock value, so the first
        // start refreshes. A return after 90 s with the default of 60 gives 90000 > 60000, which
        // also refreshes.
        if (System.currentTimeMillis() - leaveTimeInMillis > outTimeInSec * 1000L) {
            onRefresh()
        }
        leaveTimeInMillis = 0L
        if (needAutoRefresh())
            startTimer()
    }

    @CallSuper
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (leaveTimeInMillis == 0L)
                leaveTimeInMillis = System.currentTimeMillis()
            stopTimer()
        } else {
            if (System.currentTimeMillis() - leaveTimeInMillis > outTimeInSec * 1000L) {
                onRefresh()
            }
            leaveTimeInMillis = 0L
            if (needAutoRefresh())
                startTimer()
        }
    }

    /**
     * Seconds between background refreshes; startTimer multiplies this by 1000 for delay.
     */
    protected open fun autoRefreshInterval(): Long = 60

    protected open fun needAutoRefresh(): Boolean = false

    private fun startTimer() {
        val refreshInterval = autoRefreshInterval()
        if (timeJob == null) {
            timeJob = lifecycleScope.launch(Dispatchers.IO) {
                // Runs until stopTimer cancels it or the lifecycle scope ends, and each tick
                // switches to the main thread for onRefresh(true).
                repeat(Int.MAX_VALUE) {
                    delay(refreshInterval * 1000)
                    withContext(Dispatchers.Main) {
                        onRefresh(true)
                    }
                }
            }
        }
    }

    private fun stopTimer() {
        timeJob?.cancel()
        timeJob = null
    }
}
