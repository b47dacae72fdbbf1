/*
 * Tests AccountSwitchList on a ListView placed as LoginDialog places it. Two password accounts are
 * signed in, then the list is shown, a row is picked and a row is deleted. After a delete, the
 * list's count, its height and AccountManager's history must all shrink together.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.DensityUtil;
import app.payment.AccountManager;
import cn.sy233.sdk.usercenter.model.LoginModel;

import org.junit.Test;

import testing.SdkTestBase;

/** The saved-account list of the sign-in screen (pick, delete). */
public class AccountSwitchListTest extends SdkTestBase {

    /**
     * Set by the listener when a row is picked.
     */
    private LoginModel picked;

    /**
     * Each sign-in waits until the latest login model has this name, so the second account is
     * saved strictly after the first.
     */
    private void signIn(String name) {
        LoginModel model = new LoginModel();
        model.uName = name;
        model.setPwd("secret1", true);
        AccountManager.getInstance(activity).loginWithModel("earlier", model, null, null);
        waitFor(() -> AccountManager.getInstance(null).getLatestLoginModel() != null
                && name.equals(AccountManager.getInstance(null).getLatestLoginModel().uName));
    }

    @Test
    public void listShowsSavedAccountsPicksAndDeletes() {
        initSdk();
        signIn("player10001");
        signIn("player10002");
        // as LoginDialog builds it on its history list view
        ListView listView = new ListView(activity);
        FrameLayout frame = new FrameLayout(activity);
        // Starts at height 0; show() sizes the list to its rows.
        frame.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        activity.setContentView(frame);
        AccountSwitchList list = new AccountSwitchList(activity, listView);
        list.setListener(model -> picked = model);

        list.show();
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(2, listView.getAdapter().getCount());
        // 45 dp per row, so two accounts give 90 dp.
        assertEquals(2 * DensityUtil.dpToPx(activity, 45), listView.getLayoutParams().height);
        View first = listView.getAdapter().getView(0, null, listView);
        // The most recent sign-in is row 0.
        assertEquals("player10002", ((TextView) first.findViewById(AccountSwitchList.AccountViewIds.labelId)).getText().toString());

        // Picking row 1 hands the older account to the listener and hides the list.
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
        assertEquals("player10001", picked.uName);
        assertEquals(View.GONE, listView.getVisibility());

        list.show();
        // Deleting the newest account through the view built earlier leaves one saved account. It
        // becomes the latest, and the list shrinks to one 45 dp row.
        first.findViewById(AccountSwitchList.AccountViewIds.deleteId).performClick();
        assertEquals(1, AccountManager.getInstance(null).getLoginHistory().size());
        assertEquals("player10001", AccountManager.getInstance(null).getLatestLoginModel().uName);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(DensityUtil.dpToPx(activity, 45), listView.getLayoutParams().height);
    }
}
