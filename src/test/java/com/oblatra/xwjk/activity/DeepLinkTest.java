/*
 * Checks that a shared link opens the right content screen, and that the URI-scheme entry hands
 * over to WelcomeAc. setUp seeds two live shows into the stub server's store. follow() then plays
 * LinkedME's part: it builds the link properties with a View and an Id and opens MiddleActivity
 * with them. It then waits for whatever screen MiddleActivity starts next. The live links resolve
 * against the seeded rows, so setUp must run before follow().
 */
package com.oblatra.xwjk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.microquation.linkedme.android.util.LinkProperties;
import com.oblatra.xwjk.AppRun;
import com.oblatra.xwjk.kroom.ArticleDetailsActivity;
import com.oblatra.xwjk.kroom.LiveAppointmentActivity;
import com.oblatra.xwjk.kroom.LiveDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Shared content opened from a link: MiddleActivity with the link's properties as LinkedME hands them, and the URI-scheme entry. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
        // Each pair is an id and a status: 71 with status 0 should open LiveAppointmentActivity
        // and 72 with status 1 should open LiveDetailsActivity.
        for (String[] live : new String[][]{{"71", "0"}, {"72", "1"}}) {
            JsonObject l = new JsonObject();
            l.addProperty("id", live[0]);
            l.addProperty("title", "直播" + live[0]);
            // The status is stored as a JSON number, so the string in the pair is parsed first.
            l.addProperty("status", Integer.parseInt(live[1]));
            server.store().add("liveShows", l);
        }
    }

    /** The screen that MiddleActivity starts for a link to view/id. */
    private Intent follow(String view, String id) {
        LinkProperties link = new LinkProperties().setChannel("wechat").addControlParameter("View", view).addControlParameter("Id", id);
        Activity middle = AppRun.open(new Intent(app, MiddleActivity.class).putExtra("lmLinkProperties", link));
        assertTrue(middle.isFinishing());
        // A one-element array lets the lambda below store the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // The next screen may start only after a server lookup, so it is polled for with a 3000 ms
        // limit; getNextStartedActivity takes the intent off the queue, so each follow() gets its
        // own.
        assertTrue(AppRun.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 3000));
        return next[0];
    }

    @Test
    public void aLinkOpensItsContentAndTheSchemeEntryRelaunchesTheApp() {
        Intent article = follow("article", "2");
        assertEquals(ArticleDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2", article.getStringExtra("articleId"));

        // a live opens by its status: not started yet → reserve a seat; on air → the live
        Intent coming = follow("video_live", "71");
        assertEquals(LiveAppointmentActivity.class.getName(), coming.getComponent().getClassName());
        assertEquals("71", coming.getStringExtra("liveId"));
        assertEquals(LiveDetailsActivity.class.getName(), follow("video_live", "72").getComponent().getClassName());

        // The scheme entry is opened with no data and must finish itself and start WelcomeAc.
        Activity scheme = AppRun.open(new Intent(app, UriSchemeProcessActivity.class));
        assertTrue(scheme.isFinishing());
        assertEquals(WelcomeAc.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
