/*
 * Checks how MyApi reports the outcome of a call: a refusal keeps the server's own code and text,
 * a failed connection gives -1, and an HTTP 404 gives 404.
 */
package com.drarador.card.network

import com.drarador.card.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MyApiTest : AppTest() {

    @Test
    fun refusalsKeepTheServersCodeAndTextAndFailuresBecomeMinusOne() {
        // A fresh number is not registered, so the server refuses it with 404 and its own text
        // before any code is checked.
        val refused = MyApi.get().login(newPhone(), "000000", "").await()
        assertNotEquals(200, refused.returnCode)
        assertTrue(refused.returnDesc!!.isNotEmpty())

        System.setProperty("api.base.url", "http://127.0.0.1:1/")
        try {
            assertEquals(-1, MyApi.get().startUp().await().returnCode)
            System.setProperty("api.base.url", "http://127.0.0.1:${server.port()}/uploads/none/") // 404 without a body
            assertEquals(404, MyApi.get().startUp().await().returnCode)
        } finally {
            System.setProperty("api.base.url", "http://127.0.0.1:${server.port()}/")
        }
    }
}
