/*
 * Checks UAction's script-side actions through Robolectric. Event properties are read back from
 * the "ThinkingData" log tag and the review flow from its log line. Clipboard copy and paste are
 * checked with the toasts they show. For share, launch, email and open, the test reads the intents
 * started from the activity. Each check reads what a shadow recorded: the latest toast, the next
 * started intent, or a log entry.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import om.nomnom.mblast.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UActionTest extends AppHost {

    /**
     * Takes the last log entry starting with the name and a space and parses the rest as JSON.
     * When none matches, last stays null and substring throws, failing the test.
     */
    private static JSONObject lastEvent(String name) throws Exception {
        String last = null;
        for (String message : logs("ThinkingData")) {
            if (message.startsWith(name + " ")) last = message;
        }
        return new JSONObject(last.substring(name.length() + 1));
    }

    /**
     * Gives null once no started intent is left, which the assertNull checks rely on.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eventReportsJsonTypesOrTheRawValue() throws Exception {
        // A JSON object becomes typed properties: 3 stays an Integer and true a Boolean.
        UAction.event("level_end", "{\"level\":3,\"mode\":\"hard\",\"won\":true}");
        JSONObject props = lastEvent("level_end");
        assertEquals(3, props.get("level"));
        assertEquals("hard", props.get("mode"));
        assertEquals(true, props.get("won"));

        // Plain text and malformed JSON both go as the property "value".
        UAction.event("plain", "ad_click");
        assertEquals("ad_click", lastEvent("plain").get("value"));
        UAction.event("broken", "{not json");
        assertEquals("{not json", lastEvent("broken").get("value"));
        // Empty data gives no properties, the same rule AnalyticsUtil.onEvent(String, String)
        // applies.
        UAction.event("empty", "");
        assertEquals(0, lastEvent("empty").length());
    }

    @Test
    public void copyAndPasteGoThroughTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With the clipboard empty, paste is expected to show no toast at all.
        clipboard.clearPrimaryClip();
        int shown = ShadowToast.shownToastCount();
        UAction.paste();
        assertEquals(shown, ShadowToast.shownToastCount());

        UAction.copy("invite-42");
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy Success", ShadowToast.getTextOfLatestToast());
        UAction.paste();
        assertEquals("invite-42", ShadowToast.getTextOfLatestToast());

        // An item without a label and a URI item both paste as text, the URI in its string form.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "no label"));
        UAction.paste();
        assertEquals("no label", ShadowToast.getTextOfLatestToast());
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.org/a")));
        UAction.paste();
        assertEquals("https://example.org/a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsAChooserAroundATextSend() {
        UAction.share("Beat my score", "in MBlast");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is the app_name string resource.
        assertEquals(activity.getText(om.nomnom.mblast.R.string.app_name), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Title and text are joined with one space.
        assertEquals("Beat my score in MBlast", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void launchOpensLinksAndStorePages() {
        // A URL opens as ACTION_VIEW on itself.
        UAction.launch("https://example.org/news");
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/news", link.getDataString());

        UAction.launch("com.example.game");
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An empty value is expected to start nothing.
        UAction.launch("");
        assertNull(nextStarted());
    }

    @Test
    public void markAppLaunchesTheReviewFlow() {
        UAction.markApp();
        assertEquals("review flow shown", logs("ReviewManager").get(0));
    }

    @Test
    public void emailStartsASendTo() {
        UAction.email("help@example.org", "Bug", "It crashed");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.org", mail.getDataString());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openStartsTheLaunchIntentOfAnInstalledPackage() {
        // This app's own package resolves to AppActivity's launch intent; a package that isn't
        // installed starts nothing.
        UAction.open(activity.getPackageName());
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        UAction.open("com.example.not.installed");
        assertNull(nextStarted());
    }
}
