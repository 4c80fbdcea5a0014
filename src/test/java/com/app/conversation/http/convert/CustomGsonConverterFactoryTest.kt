/*
 * Places CustomGsonConverterFactory behind a real Retrofit client talking to a MockWebServer, so
 * each reply body passes through the converter as it does in the app. Every reply is HTTP 200;
 * only the envelope differs. A non-zero code becomes a NetException carrying code and msg, thrown
 * from execute() and delivered to onFailure for enqueue(). Code 0 unwraps data into the declared
 * type, objects and lists alike, or gives null when data is absent. A fresh server per test keeps
 * queued replies from leaking between cases.
 */
package com.app.conversation.http.convert

import com.app.conversation.http.modules.NetException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The {code, msg, data} envelope as Retrofit hands it to HttpCallback and ExceptionHandler.
 */
class CustomGsonConverterFactoryTest {

    /**
     * A data class, so assertEquals compares the decoded fields rather than identity.
     */
    data class Item(val name: String, val count: Int)

    interface Api {
        @GET("item")
        fun item(): Call<Item>

        @GET("items")
        fun items(): Call<List<Item>>

        /**
         * Call<Any> accepts whatever data holds, so these cases test the envelope without a fixed
         * target type.
         */
        @GET("action")
        fun action(): Call<Any>
    }

    private lateinit var server: MockWebServer
    private lateinit var api: Api

    @Before
    fun setUp() {
        server = MockWebServer()
        server.start()
        // Only the custom factory is registered, so every body conversion here, envelope handling
        // included, comes from it.
        api = Retrofit.Builder()
            .baseUrl(server.url("/"))
            .addConverterFactory(CustomGsonConverterFactory.create())
            .build()
            .create(Api::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun reply(body: String) {
        server.enqueue(MockResponse().setResponseCode(200).setBody(body))
    }

    @Test
    fun errorEnvelopeThrowsNetExceptionWithCodeAndMsg() {
        reply("""{"code":10,"msg":"token expired","data":null}""")
        try {
            api.item().execute()
            // fail() throws AssertionError, which the NetException catch below does not take, so a
            // body passed through as data fails the test.
            fail("an error envelope must not pass as data")
        } catch (e: NetException) {
            assertEquals(10, e.code)
            assertEquals("token expired", e.msg)
        }
    }

    @Test
    fun errorEnvelopeReachesOnFailureOfAnEnqueuedCall() {
        // data is filled, yet code 11 still fails the call: the code alone decides between data
        // and error.
        reply("""{"code":11,"msg":"please log in again","data":{"name":"x","count":1}}""")
        val failure = AtomicReference<Throwable>()
        val latch = CountDownLatch(1)
        api.item().enqueue(object : Callback<Item> {
            override fun onResponse(call: Call<Item>, response: Response<Item>) {
                latch.countDown()
            }

            override fun onFailure(call: Call<Item>, t: Throwable) {
                failure.set(t)
                latch.countDown()
            }
        })
        // A ten-second bound, so a callback that never comes fails the test instead of hanging it.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        val t = failure.get()
        // The message shows the throwable that did arrive, or null if onResponse ran instead.
        assertTrue("expected NetException, got $t", t is NetException)
        assertEquals(11, (t as NetException).code)
        assertEquals("please log in again", t.msg)
    }

    @Test
    fun errorEnvelopeWithoutMsgKeepsTheCode() {
        // No msg and no data: the code alone is enough to build the exception, and msg stays null.
        reply("""{"code":100}""")
        try {
            api.action().execute()
            fail()
        } catch (e: NetException) {
            assertEquals(100, e.code)
            assertNull(e.msg)
        }
    }

    @Test
    fun codeZeroHandsOnTheData() {
        reply("""{"code":0,"msg":"ok","data":{"name":"a","count":3}}""")
        assertEquals(Item("a", 3), api.item().execute().body())

        reply("""{"code":0,"msg":"ok","data":[{"name":"a","count":1},{"name":"b","count":2}]}""")
        assertEquals(listOf(Item("a", 1), Item("b", 2)), api.items().execute().body())
    }

    @Test
    fun codeZeroWithoutDataGivesNull() {
        reply("""{"code":0,"msg":"ok"}""")
        val response = api.action().execute()
        // The HTTP exchange still counts as successful; only the unwrapped body is null.
        assertTrue(response.isSuccessful)
        assertNull(response.body())
    }
}
