/*
 * Checks that the wait before resending an SMS code grows with each request for the same phone and
 * scene (1, 3, then 5 minutes, staying at 5), that another scene keeps its own count, and that the
 * count starts over once the last recorded send is more than a day old.
 */
package com.brilador.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeFactoryTest {

    @Test
    public void intervalGrowsWithinADayAndStartsAgainAfterIt() {
        Context context = RuntimeEnvironment.getApplication();
        SmsCodeFactory factory = new SmsCodeFactory(context);
        assertEquals(60 * 1000L, (long) factory.getSendInterval("13800138000", "REGISTER"));
        assertEquals(3 * 60 * 1000L, (long) factory.getSendInterval("13800138000", "REGISTER"));
        assertEquals(5 * 60 * 1000L, (long) factory.getSendInterval("13800138000", "REGISTER"));
        assertEquals(5 * 60 * 1000L, (long) factory.getSendInterval("13800138000", "REGISTER"));
        // another scene or phone keeps its own count
        assertEquals(60 * 1000L, (long) factory.getSendInterval("13800138000", "PASSWORD_RETRIEVAL"));

        // The factory keeps its last send time in AppPreferences under "<scene>_<phone>_time";
        // setting it 25 hours back makes the next request count as the first again.
        AppPreferences.getInstance(context).putLong("REGISTER_13800138000_time",
                System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertEquals(60 * 1000L, (long) factory.getSendInterval("13800138000", "REGISTER"));
    }
}
