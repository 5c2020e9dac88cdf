/*
 * Logs an answerer in, grants fine location, and sets the system property baidu.location, from
 * which the location client takes its fix under test, as comma-separated latitude, longitude,
 * province and address. It then starts MainActivity and waits until the backend has recorded
 * coordinates for that phone. The recorded JSON must carry both numbers and the address unchanged.
 */
package com.zero.xbzx.module.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zero.xbzx.module.home.presenter.MainActivity;
import com.zero.xbzx.testing.Accounts;
import com.zero.xbzx.testing.Backend;
import com.zero.xbzx.testing.MainLooperWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.zero.xbzx.teacher.MainApplication.class)
public class LocationUploadTest {

    @BeforeClass
    public static void backend() {
        Backend.get();
    }

    /** The S/A home starts locating (Baidu stand-in) and sends what it reports to collector/coords. */
    @Test
    public void theHomeScreenSendsTheLocatedAddress() {
        String phone = "11500000004";
        Accounts.logIn(phone, Accounts.ANSWERER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The address itself contains ", ", and the assertion expects everything after the third
        // comma, that comma and space included, as the address.
        System.setProperty("baidu.location", "30.5,114.25,湖北省,湖北省武汉市洪山区, 珞喻路1号");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            MainLooperWait.until("coordinates at the stand-in", () -> Backend.get().coords(phone) != null);
        } finally {
            // Cleared in finally, so a timed-out wait does not leave the property set for other
            // tests in the same JVM.
            System.clearProperty("baidu.location");
        }
        JsonObject sent = JsonParser.parseString(Backend.get().coords(phone)).getAsJsonObject();
        assertEquals("30.5", sent.get("latitude").getAsString());
        assertEquals("114.25", sent.get("longitude").getAsString());
        assertEquals("湖北省武汉市洪山区, 珞喻路1号", sent.get("address").getAsString());
    }
}
