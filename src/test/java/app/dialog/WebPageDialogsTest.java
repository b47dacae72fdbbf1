/*
 * Opens InformationDialog and WebViewDialog directly with page URLs and checks what their web view
 * loads. Each URL gets token and sign parameters appended. The news page then switches to the URL
 * the server returns. The back button goes back in the page history while it can, and only then
 * closes the dialog. loaded() reads the last URL from the Robolectric shadow of the web view,
 * found by id 6001.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.MenuItem;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import testing.SdkTestBase;

/** The news page and the web pages of the user center's menus, opened as the user center opens them. */
public class WebPageDialogsTest extends SdkTestBase {

    private DialogFragment open(DialogFragment dialog, String tag) {
        dialog.show(activity.getFragmentManager(), tag);
        return dialog(tag);
    }

    private static String loaded(DialogFragment dialog) {
        return shadowOf((WebView) dialog.getView().findViewById(6001)).getLastLoadedUrl();
    }

    @Test
    public void newsPageLoadsItsSignedUrlThenTheNewsUrlFromTheServer() {
        initSdk();
        String page = server.getBaseUrl() + "/web/info.html";
        DialogFragment news = open(InformationDialog.newInstance("资讯", page), "InformationDialog");
        // \Q...\E matches the page URL literally. It must be followed by ?token= with a non-empty
        // value and then &sign=, as in .../web/info.html?token=abc&sign=xyz.
        assertTrue(loaded(news), loaded(news).matches("\\Q" + page + "\\E\\?token=[^&]+&sign=.*"));
        // After the requestgamenewsurl answer the dialog loads the returned news URL. The wait
        // ends once the last loaded URL has changed to it.
        waitFor(() -> loaded(news).endsWith("/web/news.html"));
        assertEquals(server.getBaseUrl() + "/web/news.html", loaded(news));
        assertEquals(1, server.requests("/sdk/user3rd/requestgamenewsurl").size());
        // Back goes back in the page while it can, then closes the dialog.
        ShadowWebView webView = shadowOf((WebView) news.getView().findViewById(6001));
        // setCanGoBack sets the page history by hand. With history, back calls goBack once and
        // keeps the dialog open. Without it, back dismisses the dialog.
        webView.setCanGoBack(true);
        click(news, "back");
        assertEquals(1, webView.getGoBackInvocations());
        assertNotNull(dialog("InformationDialog"));
        webView.setCanGoBack(false);
        click(news, "back");
        assertNull(dialog("InformationDialog"));
    }

    @Test
    public void menuPageLoadsItsUrlSignedWithTheMenuTitle() {
        initSdk();
        // The first cached menu is the server's forum item. The cast takes the cached value under
        // menuKey as a List<MenuItem>.
        MenuItem forum = ((List<MenuItem>) CacheManager.peekInstance().get("menuKey")).get(0);
        DialogFragment web = open(WebViewDialog.newInstance(forum.name, forum.url), "WebViewDialog");
        assertEquals("论坛", ((TextView) view(web, "title")).getText().toString());
        assertTrue(loaded(web), loaded(web).matches("\\Q" + forum.url + "\\E\\?token=[^&]+&sign=.*"));
        // A download that no app opens is dropped and the page stays.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf((WebView) web.getView().findViewById(6001)).getDownloadListener()
                .onDownloadStart(forum.url + "game.apk", "", "", "application/vnd.android.package-archive", 1);
        assertNotNull(dialog("WebViewDialog"));
        click(web, "back"); // no page to go back to: closes
        assertNull(dialog("WebViewDialog"));
        // A URL with a query gets the signature after it.
        DialogFragment guide = open(WebViewDialog.newInstance("攻略", forum.url + "?id=7"), "WebViewDialog");
        // The URL already has ?id=7, so the token and sign are joined with & rather than a second
        // ?.
        assertTrue(loaded(guide), loaded(guide).matches("\\Q" + forum.url + "\\E\\?id=7&token=[^&]+&sign=.*"));
    }
}
