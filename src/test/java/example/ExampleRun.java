/*
 * Runs GameActivity under Robolectric against a StubServer and prints what the SDK does at each
 * step instead of asserting. It starts the server, builds the activity (which inits the SDK),
 * waits for the menu, signs in twice, opens the user center, pays through the charge dialog and
 * signs out. idle and waitFor pump the main looper so that network answers get handled. A step
 * whose screen throws is reported, and its fragment is removed so the run can go on.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.core.FloatingButtonHelper;
import app.payment.AccountManager;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.MenuItem;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Runs the example game against the server stand-in and prints what the SDK did:
 * mvn -B -ntp test -Dtest=ExampleRun -Dtest.quiet=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * The run gets a new server each time. start returns the address printed below, and stop shuts
     * the server down after the test.
     */
    private final StubServer server = new StubServer();
    private GameActivity game;

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void runTheGame() throws Exception {
        System.out.println("[run] server stand-in at " + server.start());
        // setup drives the activity to resume, so the SDK is initialised and the floating button
        // shown before any tap.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // Init: device report and the user-center menu.
        waitFor("menu", () -> CacheManager.peekInstance().get("menuKey") != null);
        StringBuilder menu = new StringBuilder();
        for (MenuItem item : (List<MenuItem>) CacheManager.peekInstance().get("menuKey")) {
            // Each menu item is printed by name, with "(new)" added when isnew is set.
            menu.append(item.name).append(item.isnew ? "(new) " : " ");
        }
        System.out.println("[sdk] menu loaded: " + menu + "red dot " + CacheManager.peekInstance().get(FloatingButtonHelper.DOT_KEY));

        // Sign in: the sign-in screen's names are hidden, so it cannot open.
        tap("sign in", game.signIn);
        // A returning player: the account the sign-in screen would have saved, then the game's
        // sign-in again, which now signs the saved account in after 2 s.
        LoginModel saved = new LoginModel();
        saved.uName = "player10001";
        saved.loginType = 2;
        saved.setPwd("a1b2c3d4", true);
        // The null ids mean no handler is told of the result, so the wait below watches the saved
        // history instead.
        AccountManager.getInstance(game).loginWithModel("example", saved, null, null);
        waitFor("saved account", () -> !AccountManager.getInstance(game).isLoginHistoryEmpty());
        // Clearing the current user keeps the saved history, so the next sign-in goes through the
        // saved account.
        AccountManager.getInstance(game).clearUserInfo();
        tap("sign in", game.signIn);
        waitFor("sign-in", () -> AccountManager.getInstance(game).getUserInfo() != null);
        idle(500);

        tap("user center", game.userCenter);

        // Pay: the pay dialog loads balance and coupons, then pays the rest with Alipay.
        tap("pay", game.pay);
        waitFor("balance", () -> server.requests("/sdk/user/balance").size() > 0);
        idle(500);
        // The charge dialog is found by its fragment tag once the balance answer has been applied.
        DialogFragment charge = (DialogFragment) game.getFragmentManager().findFragmentByTag("GameChargeDialog");
        System.out.println("[sdk] pay dialog: to pay " + text(charge, "sy233tv_need_price")
                + ", coupon " + text(charge, "sy233tv_coupon_name"));
        click(charge, "sy233iv_alipay");
        click(charge, "sy233bt_pay");
        // The latest dialog is the one the pay button opened, and its OK carries the pay on to the
        // order.
        ShadowDialog.getLatestDialog().findViewById(id("bt_ok")).performClick();
        waitFor("order", () -> server.requests("/sdk/user3rd/placeorder").size() > 0);
        // Gives the order answer and the payment step time to produce a toast.
        idle(1000);
        System.out.println("[sdk] pay dialog says: " + ShadowToast.getTextOfLatestToast());
        click(charge, "close");
        idle(200);

        tap("sign out", game.signOut);
    }

    /**
     * Clicks a game button and runs the looper. A RuntimeException raised while the screen builds,
     * in the click or in the looper run, is printed instead of ending the run.
     */
    private void tap(String what, View button) {
        System.out.println("[run] " + what);
        try {
            button.performClick();
            idle(300);
        } catch (RuntimeException e) {
            System.out.println("[sdk] " + what + " screen could not open: " + e);
            // The half-made screen is taken away, so later screens can open.
            for (Fragment fragment : game.getFragmentManager().getFragments()) {
                // Only fragments that got no view are removed; working dialogs stay open.
                if (fragment.getView() == null) {
                    game.getFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
            }
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 for a name that is not an id resource of the game's package.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    private String text(DialogFragment dialog, String name) {
        return ((TextView) dialog.getDialog().findViewById(id(name))).getText().toString();
    }

    private void click(DialogFragment dialog, String name) {
        dialog.getDialog().findViewById(id(name)).performClick();
        idle(100);
    }

    /** Runs the main looper for ms of its clock, letting network answers arrive. */
    private static void idle(long ms) {
        // Runs steps of 50 ms of looper clock, so idle(300) is six steps. The short real sleep in
        // each step lets other threads post their answers to the looper.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Allows at most 200 rounds, about 10 s of looper clock and 4 s of real sleep, and stops
        // as soon as done holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A timeout only prints a line; the run goes on to the next step.
        if (!done.getAsBoolean()) {
            System.out.println("[run] no answer for " + what);
        }
    }
}
