/*
 * Exercises the sub-account grid. openSubAccounts() signs in, shows the dialog and waits until the
 * user's sub-account list has been filled from the server. The tests then click cells to switch,
 * create or rename, and check the prompts, toasts, cache and the user's list. Clicking a
 * sub-account cell raises a prompt: OK switches, cancel opens the rename form, and the trailing
 * add cell opens the create form. The last test swaps the sign-in answer for ten sub-accounts to
 * cover the signed-in, on-sale and limit cases.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.sy233.sdk.publiccache.CacheManager;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Sub accounts: list, switch, create, rename. */
public class SubAccountDialogTest extends SignedInTestBase {

    /** As the user center opens it: the account signs in again and the server's list shows. */
    private GridView openSubAccounts() {
        signIn("13800138000", "player10001", null);
        SubAccountDialog.newInstance(true).show(activity.getFragmentManager(), "SubAccountDialog");
        // The dialog fills subAccounts from the server's answer, so a non-null list means the
        // adapter has data before the grid is read.
        waitFor(() -> user().subAccounts != null);
        idle(200);
        return view(dialog("SubAccountDialog"), "gv_sub_account");
    }

    private View cell(GridView grid, int position) {
        // Asks the adapter for the cell at position with no view to reuse, so each call returns a
        // freshly bound view.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void listsTheServersSubAccountsAndSwitchesToOne() {
        GridView grid = openSubAccounts();
        // Three cells: the server's two sub-accounts plus the add cell, which is why ll_add shows
        // at position 2.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("小号1", ((TextView) cell(grid, 0).findViewById(id("tv_name"))).getText().toString());
        assertTrue(cell(grid, 0).findViewById(id("fl_bg")).isSelected());
        assertEquals(View.VISIBLE, cell(grid, 2).findViewById(id("ll_add")).getVisibility());

        grid.performItemClick(null, 1, 1);
        assertEquals("操作小号 小号2", prompt());
        // The switch signs in again through LoginDialog, which cannot open: its names are hidden.
        Throwable hidden = assertThrows(RuntimeException.class, () -> answer(true));
        assertTrue(Arrays.stream(hidden.getStackTrace())
                .anyMatch(at -> at.getClassName().equals(LoginDialog.class.getName())));
        assertEquals("20002", CacheManager.peekInstance().get("currentSubId"));
    }

    @Test
    public void createsASubAccountFromTheAddCell() {
        GridView grid = openSubAccounts();
        // Position 2 is the add cell, so the click opens the create form rather than a prompt.
        grid.performItemClick(null, 2, 2);
        idle(200);
        DialogFragment create = dialog("CreateSubAccount");
        assertEquals("创建小号", text(create, "title"));
        // Submitting an empty name is rejected with a toast asking for a name, and the form stays
        // open for the next try.
        click(create, "bt_commit");
        assertEquals("请输入小号名称", toast());
        type(create, "et_name", "小号3");
        click(create, "bt_commit");
        waitToast("恭喜！创建小号成功");
        // The list grows from two entries to three, and the new one takes id 20003 from the
        // server's answer.
        assertEquals(3, user().subAccounts.size());
        assertEquals("20003", user().subAccounts.get(2).id);
        assertNull(dialog("CreateSubAccount"));
    }

    @Test
    public void renamesASubAccount() {
        GridView grid = openSubAccounts();
        grid.performItemClick(null, 1, 1);
        // Cancel on the switch prompt opens the same CreateSubAccount form in rename mode,
        // prefilled with the current nickname.
        answer(false);
        DialogFragment rename = dialog("CreateSubAccount");
        assertEquals("修改小号昵称", text(rename, "title"));
        assertEquals("小号2", text(rename, "et_name"));
        type(rename, "et_name", "打金号");
        click(rename, "bt_commit");
        waitToast("修改成功");
        assertEquals("打金号", user().subAccounts.get(1).nickname);
        assertNull(dialog("CreateSubAccount"));
    }

    @Test
    public void theSignedInOrSoldAccountIsNotSwitchedToAndTenIsTheLimit() {
        // The sign-in answer gets ten sub-accounts, ids 20000 to 20009. Index 0 is the default,
        // index 1 has status 3 and the rest have status 1.
        UserInfo signInAnswer = new UserInfo();
        signInAnswer.uid = "10001";
        signInAnswer.subAccounts = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            UserInfo.SubAccount sub = new UserInfo.SubAccount();
            sub.id = "2000" + i;
            sub.nickname = "小号" + i;
            sub.status = i == 1 ? 3 : 1;
            sub.isDefault = i == 0;
            signInAnswer.subAccounts.add(sub);
        }
        server.setAnswer("/sdk/user3rd/login", 200, "ok", signInAnswer);
        GridView grid = openSubAccounts();
        // Ten accounts give exactly ten cells, so at the limit no add cell follows.
        assertEquals(10, grid.getAdapter().getCount());

        // Confirming the default account only toasts that it is already signed in. The status-3
        // account toasts at once that it is on sale. Neither writes currentSubId.
        grid.performItemClick(null, 0, 0);
        answer(true);
        assertEquals("小号已是登录状态", toast());
        grid.performItemClick(null, 1, 1);
        assertEquals("当前小号正在出售，如需登录请取消出售", toast());
        assertNull(CacheManager.peekInstance().get("currentSubId"));

        // A 400 answer to the rename puts its message into the toast, and the local nickname stays
        // 小号2.
        server.setAnswer("/sdk/user/updateson", 400, "昵称含有敏感词", null);
        grid.performItemClick(null, 2, 2);
        answer(false);
        DialogFragment rename = dialog("CreateSubAccount");
        type(rename, "et_name", "敏感词");
        click(rename, "bt_commit");
        waitToast("昵称含有敏感词");
        assertEquals("小号2", user().subAccounts.get(2).nickname);
    }
}
