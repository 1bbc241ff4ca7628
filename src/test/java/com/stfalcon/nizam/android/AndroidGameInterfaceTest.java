/*
 * Runs AndroidGameInterface against a Robolectric activity and checks the intents it starts and
 * the runnables it posts. Gdx.app is a Mockito mock, so posted work is only recorded, and a test
 * runs it by hand when it needs the result.
 */
package com.stfalcon.nizam.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.stfalcon.nizam.base.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidGameInterfaceTest {
    private Activity activity;
    private AndroidGameInterface gameInterface;
    private String storeLink;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its shadow records every
        // startActivity call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gameInterface = new AndroidGameInterface(activity);
        storeLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Gdx.app = mock(Application.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("nizam.storeVersion");
        // Cleared because HeadlessTest starts its application only while Gdx.app is null, and
        // would otherwise find this mock in later test classes.
        Gdx.app = null;
    }

    private Intent started() {
        // Each call takes the next recorded intent off the queue, so a test sees its own starts in
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openMarketPageViewsTheStorePageOfThisPackage() {
        gameInterface.openMarketPage();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void sendFeedbackMailWritesToTheFeedbackAddress() {
        gameInterface.sendFeedbackMail();
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + AndroidGameInterface.FEEDBACK_MAIL, intent.getDataString());
    }

    @Test
    public void shareViaIntentOffersTheStoreLinkAsText() {
        gameInterface.shareViaIntent();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(storeLink));
    }

    @Test
    public void shareViaFacebookOpensTheSharerThenGoesOnInTheGame() {
        gameInterface.shareViaFacebook();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storeLink), intent.getDataString());
        // Only the posting is checked; the runnable itself would need a running NizamGame, so it
        // is not run.
        verify(Gdx.app).postRunnable(any(Runnable.class));
    }

    private boolean checkVersion(String storeVersion) {
        // Set for each call and cleared again in tearDown.
        System.setProperty("nizam.storeVersion", storeVersion);
        // A fresh mock for each call, so verify sees exactly this call's one posting and none from
        // earlier calls.
        Gdx.app = mock(Application.class);
        // An array so the anonymous callback can write to it: slot 0 shows whether the callback
        // ran, and slot 1 holds its answer.
        final boolean[] result = {false, false};
        gameInterface.checkVersion(new ResultCallback() {
            @Override
            public void onResult(boolean newer) {
                result[0] = true;
                result[1] = newer;
            }
        });
        // The answer waits for the render thread.
        assertFalse(result[0]);
        ArgumentCaptor<Runnable> posted = ArgumentCaptor.forClass(Runnable.class);
        verify(Gdx.app).postRunnable(posted.capture());
        // Runs the posted work here, as the render thread would on its next frame.
        posted.getValue().run();
        return result[1];
    }

    @Test
    public void checkVersionIsTrueOnlyForANewerStoreVersion() {
        assertTrue(checkVersion("1.2.10"));
        assertFalse(checkVersion("1.2.5"));
        assertFalse(checkVersion("1.1.9"));
    }
}
