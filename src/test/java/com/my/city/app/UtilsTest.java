/*
 * Tests Utils.daysCalculation with epoch seconds under a UTC+14 default zone: 23 hours back gives
 * "0" and 25 hours gives "1", so it counts elapsed whole days.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;

import com.my.city.app.utils.Utils;

import org.junit.Test;

import java.util.TimeZone;

public class UtilsTest extends AppTestBase {

    @Test
    public void daysCalculationCountsWholeDaysInTheDevicesZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            long now = System.currentTimeMillis() / 1000;
            assertEquals("0", Utils.daysCalculation(now - 23 * 3600));
            assertEquals("1", Utils.daysCalculation(now - 25 * 3600));
        } finally {
            // Restores the zone so later tests are unaffected.
            TimeZone.setDefault(zone);
        }
    }
}
