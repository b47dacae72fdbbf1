/*
 * Gives each Robolectric test a fresh SDK host. Before each test it nulls the static "instance"
 * field of every listed singleton by reflection, starts StubServer (which points HttpClient at
 * itself), and builds a set-up Activity; afterwards it idles and shuts the server down. Tests move
 * time with idle and waitFor, which advance the main looper's clock in 50 ms steps while OkHttp's
 * own threads finish their calls. This lets work posted to the main thread run. initSdk and signIn
 * are the usual starting states. dialog, view and click reach a shown DialogFragment by tag and
 * its views by id name.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;

import app.http.HttpClient;
import app.payment.AccountManager;
import app.sdk.SdkManager;
import cn.sy233.sdk.usercenter.model.LoginModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * Starts the server stand-in and a plain Activity for each test, with the SDK's singletons
 * cleared first (Robolectric keeps static state between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    private static final String[] SINGLETONS = {
            "cn.sy233.sdk.callback.CallbackManager", "cn.sy233.sdk.publiccache.CacheManager",
            "cn.sy233.sdk.publiccache.CacheDao", "app.http.HttpClient", "app.sdk.SdkManager",
            "app.payment.AccountManager", "app.payment.PayController", "app.payment.GiftController",
            "report.ReportManager", "app.dialog.DialogStack", "app.image.ImageLoader",
            "app.core.FloatingButtonHelper"};

    protected final StubServer server = new StubServer();
    protected Activity activity;

    @Before
    public void startSdkHost() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            // The null receiver is allowed because the field is static.
            field.set(null, null);
        }
        server.start();
        // setup() takes the Activity through create, start, resume and visible, like a launched
        // screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        // Lets calls in flight and their posted work end before the server stops.
        idle(100);
        server.shutdown();
    }

    /** SdkManager.init as a game calls it, then waits for the menu request it starts. */
    protected void initSdk() {
        SdkManager.getInstance().init(activity, "appkey-1", "channel-1");
        // The menu request is the network call init starts; idling 100 ms after it lets its answer
        // be handled before the test goes on.
        waitFor(() -> server.requests("/sdk/user/sdkmenu").size() > 0);
        idle(100);
    }

    /** Init, then player10001 signs in as the sign-in screen would (its names are hidden). */
    protected void signIn() {
        initSdk();
        LoginModel model = new LoginModel();
        model.uName = "player10001";
        model.loginType = 2;
        model.setPwd("a1b2c3d4", true);
        // The sign-in is complete when AccountManager holds user info, which StubServer's
        // user3rd/login answer supplies (uid 10001, loginType 2).
        AccountManager.getInstance(activity).loginWithModel("test", model, null, null);
        waitFor(() -> AccountManager.getInstance(activity).getUserInfo() != null);
    }

    /** Runs the main looper for ms of its clock; each step first lets the requests in flight end. */
    public static void idle(long ms) {
        // ms is covered in 50 ms steps, rounded up: idle(100) runs 2 steps, and idle(120) runs 3
        // (t = 0, 50, 100).
        for (long t = 0; t < ms; t += 50) {
            // Finishing calls in flight before each step means work they post is waiting when the
            // looper clock advances.
            awaitRequests();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits (at most about 5 s) until the SDK's client has no request in flight. */
    private static void awaitRequests() {
        okhttp3.Dispatcher dispatcher = HttpClient.getInstance().getClient().dispatcher();
        // At most 500 tries of 10 ms, about 5 s; after that the loop just ends and no failure is
        // raised.
        for (int i = 0; i < 500 && dispatcher.runningCallsCount() > 0; i++) {
            sleep(10);
        }
        // Always sleeps 2 ms more, even when no call was running.
        sleep(2);
    }

    /** Runs the main looper until done holds (at most about 10 s), then once more. */
    public static void waitFor(BooleanSupplier done) {
        // At most 400 rounds of 50 ms looper time and 25 ms real sleep, about 10 s of real time.
        // If done never holds, the loop ends without failing, and the caller's next assertion
        // shows the failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(25);
        }
        // idle() runs whatever is due now, so work posted in the round that made done true runs
        // before return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected int id(String name) {
        // getIdentifier gives 0 when the package has no id of that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The dialog fragment shown under tag, or null. */
    protected DialogFragment dialog(String tag) {
        // Without this, a fragment just committed with show() would not yet be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The view named name in a shown dialog fragment. */
    protected <V extends View> V view(DialogFragment dialog, String name) {
        // A dialog fragment whose content is set on its Dialog has no fragment view, so the
        // window's decor view is searched instead.
        View root = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        return root.findViewById(id(name));
    }

    protected void click(DialogFragment dialog, String name) {
        view(dialog, name).performClick();
        // Lets the click's posted work and any requests it starts finish.
        idle(100);
    }
}
