package com.torlaza.brandish.network

import org.junit.rules.ExternalResource
import stubs.server.GameServerStub

/** Starts the stand-in server and points the clients at it through SERVER_PROPERTY. */
class GameServerRule(latestVersionCode: Int = 5) : ExternalResource() {
    val server = GameServerStub(latestVersionCode)

    override fun before() {
        System.setProperty(SERVER_PROPERTY, server.start())
    }

    override fun after() {
        server.stop()
        System.clearProperty(SERVER_PROPERTY)
    }

    /** Signs in through AuthApi and returns the session token it got. */
    fun login(googleSub: String = "sub-1"): String =
        AuthApi.googleLogin("id-token-$googleSub", googleSub, "$googleSub@mail.test", null, null).sessionToken!!
}
