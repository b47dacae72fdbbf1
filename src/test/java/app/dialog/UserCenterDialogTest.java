/*
 * Covers the user center without opening its dialog. The menu grid is inflated from the dialog's
 * layout and checked for the server's menu items, red dots and click handling. The entry points
 * are run until they fail inside LoginDialog or UserCenterDialog, which shows which screen each
 * one reached. After each failure, assertStartsBuilding removes every fragment, so the next step
 * starts from an empty fragment manager.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.FloatingButtonHelper;
import app.core.ResourceUtils;
import app.payment.AccountManager;
import app.sdk.SdkManager;
import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.UserCenterMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testing.SdkTestBase;

/**
 * The user center's own names are hidden, so the dialog cannot open: its menu grid is shown from
 * the dialog's layout, and the entry points are followed to where the dialog starts building.
 */
public class UserCenterDialogTest extends SdkTestBase {

    private UserCenterMenuView inflateMenu() {
        // Inflating with a null parent builds the layout detached; only the menu view inside it is
        // used.
        View root = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "sy233user_center_popu"), null);
        return root.findViewById(id("sy233ll_menu_layout"));
    }

    /**
     * Reads titles row by row. Each row is a ViewGroup of cells, and a cell's second child counts
     * as its title only when it is a TextView. Six items in rows of four give the first row's four
     * titles, then the second row's two.
     */
    private static List<String> titles(ViewGroup grid) {
        List<String> titles = new ArrayList<>();
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View cell = ((ViewGroup) row.getChildAt(i)).getChildAt(1);
                if (cell instanceof TextView) {
                    titles.add(((TextView) cell).getText().toString());
                }
            }
        }
        return titles;
    }

    @Test
    public void menuGridShowsTheServerMenusWithRedDotsAndAClickClearsTheDot() {
        initSdk();
        // The grid is built from cached menus and dot state. Waiting until the dot key is cached
        // means the server's menu answer has been stored.
        waitFor(() -> CacheManager.peekInstance().get(FloatingButtonHelper.DOT_KEY) != null);
        UserCenterMenuView grid = inflateMenu();
        // The four built-ins and the server's two menus, by sort, in rows of four.
        assertEquals(Arrays.asList("资讯", "钱包", "礼包", "论坛", "活动", "设置"), titles(grid));
        // Six items in rows of four make two rows.
        assertEquals(2, grid.getChildCount());
        // Each dot is looked up at its menu id times 11. Here menu 5's dot shows, while menu 6's
        // and the wallet's do not.
        assertEquals(View.VISIBLE, grid.findViewById(5 * 11).getVisibility());
        assertEquals(View.GONE, grid.findViewById(6 * 11).getVisibility());
        assertEquals(View.GONE, grid.findViewById(UserCenterMenuView.tabWallet * 11).getVisibility());
        // A server menu's icon is loaded from its path; a built-in's is a picture of the SDK.
        ImageView forumIcon = (ImageView) ((ViewGroup) grid.findViewById(5 * 11).getParent()).getChildAt(0);
        // The icon loads asynchronously, so the wait lasts until a bitmap is set. The server then
        // has exactly one request for the icon path.
        waitFor(() -> forumIcon.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.requests("/img/menu_forum.png").size());

        List<MenuItem> clicked = new ArrayList<>();
        // Collects the clicked MenuItem instead of opening its page, so its URL can be checked.
        grid.setOnMenuClick(clicked::add);
        // Clicking cell id 5 reports its item, with the URL resolved against the server's base. It
        // also hides the dot and stores "false" under DOT_KEY.
        grid.findViewById(5).performClick();
        assertEquals(server.getBaseUrl() + "/web/forum.html", clicked.get(0).url);
        assertEquals(View.GONE, grid.findViewById(5 * 11).getVisibility());
        assertEquals("false", CacheManager.peekInstance().get(FloatingButtonHelper.DOT_KEY));
        // The cleared dot stays cleared when the grid is built again from the cache.
        assertEquals(View.GONE, inflateMenu().findViewById(5 * 11).getVisibility());
    }

    /** Runs open, which must fail inside dialogClass's view building; the half-made screen is taken away. */
    private void assertStartsBuilding(String dialogClass, Runnable open) {
        // Both the open call and the idle run inside the lambda, so the failure is caught whether
        // it arises during the call or while the looper runs the fragment transaction.
        RuntimeException failed = assertThrows(RuntimeException.class, () -> {
            open.run();
            idle(200);
        });
        // The stack must pass through the named class in app.dialog, which shows which screen the
        // entry point started to build. The exception text serves as the assertion message.
        assertTrue(failed.toString(), Arrays.stream(failed.getStackTrace())
                .anyMatch(f -> f.getClassName().equals("app.dialog." + dialogClass)));
        // Each fragment is removed with an immediate commit, so the manager is empty before the
        // next step without waiting on the looper.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Test
    public void entryPointsReachTheUserCenterOrSignInFirst() {
        SdkManager.getInstance().openUserCenter(activity); // before init: nothing opens
        idle(200);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        initSdk();
        // When initialized but signed out, startUserCenter leads into LoginDialog, and no
        // UserCenterDialog is left behind.
        assertStartsBuilding("LoginDialog", () -> SYAPI.startUserCenter(activity));
        assertNull(dialog("UserCenterDialog"));

        UserInfo user = new UserInfo();
        user.uid = "10001";
        user.loginType = 2;
        // Once a user with a uid and loginType 2 is stored, the same manager call goes on to build
        // UserCenterDialog.
        AccountManager.getInstance(activity).setUserInfo(user);
        assertStartsBuilding("UserCenterDialog", () -> SdkManager.getInstance().openUserCenter(activity));
    }
}
