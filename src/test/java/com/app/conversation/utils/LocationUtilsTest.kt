/*
 * Checks that opening MainActivity sends the device's location to the server and keeps it in
 * UserUtil, and that a later fix replaces it. Permissions are granted and a fix is simulated
 * before the activity starts, so a location already exists when location work begins. Each wait
 * compares the server's stored pair exactly against the latitude and longitude that were
 * simulated.
 */
package com.app.conversation.utils

import android.Manifest
import android.location.Location
import android.location.LocationManager
import com.app.conversation.AppTestBase
import com.app.conversation.index.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** LocationUtils.startLocation: the device's location is kept in UserUtil and uploaded (user/profile/latlon). */
class LocationUtilsTest : AppTestBase() {

    /**
     * A GPS fix stamped with the current time, so it counts as recent.
     */
    private fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        time = System.currentTimeMillis()
    }

    @Test
    fun theLocationReachesTheServer() {
        val me = signIn("13800000401", "Me")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Simulated before MainActivity starts, so the shadow already holds this as the last known
        // location.
        locations.simulateLocation(fix(39.9042, 116.4074))

        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the location on the server") { server.location(me)?.toList() == listOf(39.9042, 116.4074) }
        // A delta of 0.0 requires the exact value that was simulated.
        assertEquals(39.9042, UserUtil.getLat(), 0.0)
        assertEquals(116.4074, UserUtil.getLon(), 0.0)

        // The fresh fix asked for at start follows.
        locations.simulateLocation(fix(39.91, 116.40))
        waitFor("the fresh fix on the server") { server.location(me)?.toList() == listOf(39.91, 116.40) }
    }
}
