package com.app.conversation.http

import org.robolectric.RuntimeEnvironment
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.base.VZUdid
import com.app.conversation.bean.UserTokenBean
import com.app.conversation.http.encrypt.SecrecyMD5Util
import com.app.conversation.utils.UserUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The header map that every API call carries (HttpParams.getHeader), run in the app itself.
 * WAITING: needs BaseApplication in the build.
 */
@RunWith(RobolectricTestRunner::class)
class HttpParamsTest {

    @After
    fun tearDown() {
        UserUtil.clearUserToken()
    }

    @Test
    fun headerCarriesTimeTokenAndTheSignatureOfTheParams() {
        val params = mutableMapOf<String, Any>("gid" to "g1", "page" to 2)
        val before = System.currentTimeMillis() / 1000
        val header = HttpParams.getHeader(params)
        val after = System.currentTimeMillis() / 1000

        // The common params join the query map; request_time and access_token are signed only.
        assertEquals("1", params["device"])
        assertEquals(1, params["v"])
        assertEquals(AppConfig.VERSION, params["version"])
        assertEquals(VZUdid.getUdid(RuntimeEnvironment.getApplication()), params["device_id"])
        assertFalse(params.containsKey("request_time"))
        assertFalse(params.containsKey("access_token"))

        assertEquals(setOf("dialog-time", "dialog-access-token", "dialog-key"), header.keys)
        val time = header["dialog-time"] as Long
        assertTrue(time in before..after)
        assertEquals(BaseApplication.getAccessToken(), header["dialog-access-token"])

        val signed = LinkedHashMap<String, Any?>(params)
        signed["request_time"] = time
        signed["access_token"] = header["dialog-access-token"]
        assertEquals(SecrecyMD5Util.getObjectSetMD5(signed.entries, VersionKey.VERSION_1), header["dialog-key"])
    }

    @Test
    fun refreshRequestsCarryAndSignTheRefreshToken() {
        UserUtil.saveUserToken(
            UserTokenBean("c", UserTokenBean.User("ucode1", "uid1"), UserTokenBean.Token("acc1", 0L, "ref1"))
        )
        val params = mutableMapOf<String, Any>("ucode" to "ucode1")
        val header = HttpParams.getHeader(params, true)

        assertEquals("acc1", header["dialog-access-token"])
        assertEquals("ref1", header["dialog-refresh-token"])
        assertFalse(params.containsKey("refresh_token"))

        val signed = LinkedHashMap<String, Any?>(params)
        signed["request_time"] = header["dialog-time"]
        signed["refresh_token"] = "ref1"
        signed["access_token"] = "acc1"
        assertEquals(SecrecyMD5Util.getObjectSetMD5(signed.entries, VersionKey.VERSION_1), header["dialog-key"])
    }
}
