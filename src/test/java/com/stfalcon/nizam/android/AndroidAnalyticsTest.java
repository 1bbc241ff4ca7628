/*
 * Checks the analytics events sent for a game result by capturing standard output under
 * Robolectric and counting the occurrences of "analytics ". Each test gets a fresh capture buffer
 * and a fresh AndroidAnalytics.
 */
package com.stfalcon.nizam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.stfalcon.nizam.progress.LevelProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidAnalyticsTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;
    private AndroidAnalytics analytics;

    @Before
    public void setUp() {
        analytics = new AndroidAnalytics(RuntimeEnvironment.getApplication());
        systemOut = System.out;
        // Swapped in after the constructor, so only output from the calls under test is counted;
        // the true flag flushes every println.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(systemOut);
    }

    private int hits() {
        // The -1 limit keeps trailing empty parts, so the count is exact: "analytics a analytics
        // b" splits into three parts, which is two hits.
        return out.toString().split("analytics ", -1).length - 1;
    }

    @Test
    public void campaignWinSendsThreeHitsAndReachesAppsFlyer() {
        analytics.sendGameResult(0, new LevelProgress("l", 3, false, 100, 2, 2, 2, "ava", false), true, 95);
        String log = out.toString();
        assertEquals(3, hits());
        assertTrue(log.contains("&el=Single Player. Level 3"));
        assertTrue(log.contains("&el=Won. Level 3"));
        assertTrue(log.contains("&ev=95"));
        assertTrue(log.contains("appsflyer: level 3 = 95"));
    }

    @Test
    public void twoPlayerGameSendsNoWinEvent() {
        analytics.sendGameResult(1, null, true, 40);
        // A two-player game with null progress sends two hits and no level line.
        assertEquals(2, hits());
        assertTrue(out.toString().contains("&el=Two Player Game"));
        assertFalse(out.toString().contains("appsflyer"));
    }
}
