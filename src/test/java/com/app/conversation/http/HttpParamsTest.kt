/*
 * Checks the header map HttpParams.getHeader builds, and how it changes the caller's params map in
 * place. The dialog-key signature is recomputed from the same inputs through SecrecyMD5Util to
 * show exactly which values it covers. getHeader adds the common params to the map passed in,
 * while request_time, access_token and, on refresh calls, refresh_token go only into the header
 * and the signature. A last case checks the server-time offset taken from a reply's Date header
 * while a non-default time zone is set.
 */
package com.app.conversation.http

import com.app.conversation.AppTestBase
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.base.VZUdid
import com.app.conversation.bean.UserTokenBean
import com.app.conversation.http.encrypt.SecrecyMD5Util
import com.app.conversation.utils.EnvUtil
import com.app.conversation.utils.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone
import kotlin.math.abs

/**
 * The header map that every API call carries (HttpParams.getHeader), and the server time that every
 * reply's Date header gives (BaseInterceptor), run in the app itself.
 */
class HttpParamsTest : AppTestBase() {

    @Test
    fun headerCarriesTimeTokenAndTheSignatureOfTheParams() {
        val params = mutableMapOf<String, Any>("gid" to "g1", "page" to 2)
        // Seconds taken on both sides of the call: the header's dialog-time must fall between
        // them, which also proves it is in seconds and not milliseconds.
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
        // The cast requires dialog-time to be stored as a Long; any other boxed type fails here.
        val time = header["dialog-time"] as Long
        assertTrue(time in before..after)
        assertEquals(BaseApplication.getAccessToken(), header["dialog-access-token"])

        // The signed set is the params map after getHeader added the common params, plus
        // request_time and access_token appended. Insertion order does not matter because the
        // signer sorts by key (see SecrecyMD5UtilTest).
        val signed = LinkedHashMap<String, Any?>(params)
        signed["request_time"] = time
        signed["access_token"] = header["dialog-access-token"]
        assertEquals(SecrecyMD5Util.getObjectSetMD5(signed.entries, VersionKey.VERSION_1), header["dialog-key"])
    }

    @Test
    fun refreshRequestsCarryAndSignTheRefreshToken() {
        // Stores a token with known access and refresh values, so the header can be compared
        // against them.
        UserUtil.saveUserToken(
            UserTokenBean("c", UserTokenBean.User("ucode1", "uid1"), UserTokenBean.Token("acc1", 0L, "ref1"))
        )
        val params = mutableMapOf<String, Any>("ucode" to "ucode1")
        // The true flag marks a refresh request: the header then also carries
        // dialog-refresh-token.
        val header = HttpParams.getHeader(params, true)

        assertEquals("acc1", header["dialog-access-token"])
        assertEquals("ref1", header["dialog-refresh-token"])
        // Like the access token, the refresh token is sent in the header and signed, but never
        // added to the query params.
        assertFalse(params.containsKey("refresh_token"))

        val signed = LinkedHashMap<String, Any?>(params)
        signed["request_time"] = header["dialog-time"]
        signed["refresh_token"] = "ref1"
        signed["access_token"] = "acc1"
        assertEquals(SecrecyMD5Util.getObjectSetMD5(signed.entries, VersionKey.VERSION_1), header["dialog-key"])
    }

    @Test
    fun aReplysDateSetsTheServerTimeOffsetWhateverTheDevicesTimeZone() {
        val zone = TimeZone.getDefault()
        // A zone far from UTC: a Date header read as local time instead of GMT would shift the
        // offset by an hour or more and break the 5-second bound.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            signIn("13800000601", "Me")
            val offset = EnvUtil.getServerTime(RuntimeEnvironment.getApplication()) - System.currentTimeMillis()
            // The server runs on this machine: its clock is ours, to the Date header's second.
            assertTrue("offset $offset ms", abs(offset) < 5_000)
        } finally {
            // Restores the previous zone, so later tests in the same JVM are not affected by this
            // one.
            TimeZone.setDefault(zone)
        }
    }
}
