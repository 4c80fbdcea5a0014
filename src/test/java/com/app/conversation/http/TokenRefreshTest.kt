/*
 * Runs the token-expiry paths end to end against the test server, with a profile fetch through
 * UserProfileViewModel as the trigger each time. After code 10, the first fetch fails while a
 * refresh stores a new token pair, and the next fetch succeeds with it. A revoked token, or a
 * refresh token the server rejects, ends with MainActivity finishing and LoginActivity started.
 * The login state is cleared and the user's WebSocket closes.
 */
package com.app.conversation.http

import com.app.conversation.AppTestBase
import com.app.conversation.base.BaseApplication
import com.app.conversation.index.MainActivity
import com.app.conversation.login.LoginActivity
import com.app.conversation.repo.ContactsRepository
import com.app.conversation.utils.UserUtil
import com.app.conversation.viewmodel.UserProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Code 10 refreshes the token through RefreshTokenWorker; codes 11, and 8 from the refresh, sign the user out. */
class TokenRefreshTest : AppTestBase() {

    /**
     * Builds the view model on the ContactsRepository that Koin resolves, the same instance the
     * app's screens get.
     */
    private fun profiles() = UserProfileViewModel(KoinJavaComponent.get(ContactsRepository::class.java))

    private fun fetch(vm: UserProfileViewModel, uid: String): RequestState.Status {
        vm.getUserProfile(uid, false)
        // A null value or Loading means the reply has not been handled yet; any other status ends
        // the wait.
        waitFor("the profile reply") { vm.userProfile.value?.status.let { it != null && it != RequestState.Status.Loading } }
        return vm.userProfile.value!!.status
    }

    @Test
    fun aCode10ReplyRefreshesTheTokenAndTheNextCallCarriesIt() {
        val me = signIn("13800000101", "Me")
        val old = UserUtil.getUserToken()!!.token
        server.expireAccessTokens(me)
        val vm = profiles()

        // The call that met code 10 reports Error itself; it is not replayed with the new token.
        assertEquals(RequestState.Status.Error, fetch(vm, me))
        // The refresh finishes after the failed reply, so the test waits for the access token the
        // app holds to change.
        waitFor("the refreshed token") { BaseApplication.getAccessToken() != old.access_token }
        val new = UserUtil.getUserToken()!!.token
        assertEquals(new.access_token, BaseApplication.getAccessToken())
        // A refresh replaces the refresh token as well as the access token.
        assertNotEquals(old.refresh_token, new.refresh_token)

        assertEquals(RequestState.Status.Success, fetch(vm, me))
        assertEquals("Me", vm.userProfile.value!!.data!!.member.nickname)
    }

    private fun assertSignedOut(activity: MainActivity, uid: String) {
        waitFor("the sign-out") { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertFalse(BaseApplication.isLogin())
        waitFor("the WebSocket closed") { !server.isOnline(uid) }
    }

    @Test
    fun aCode11ReplySignsTheUserOut() {
        val me = signIn("13800000102", "Me")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the WebSocket login") { server.isOnline(me) }
        // Revoked on the server, the stored tokens make the next call answer code 11.
        server.revokeTokens(me)

        activity.userProfileViewModel.getUserProfile(me, false)
        assertSignedOut(activity, me)
    }

    @Test
    fun aRefreshTokenTheServerNoLongerKnowsSignsTheUserOut() {
        val me = signIn("13800000103", "Me")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the WebSocket login") { server.isOnline(me) }
        // A second device refreshed first: the refresh token stored here is spent.
        val stored = UserUtil.getUserToken()!!
        // copy keeps the user and the access token and swaps only the refresh token, for one the
        // server does not know.
        UserUtil.saveUserToken(stored.copy(token = stored.token.copy(refresh_token = "spent")))
        // With the access token expired, the next call needs a refresh, and that refresh sends the
        // spent token.
        server.expireAccessTokens(me)

        activity.userProfileViewModel.getUserProfile(me, false)
        assertSignedOut(activity, me)
    }
}
