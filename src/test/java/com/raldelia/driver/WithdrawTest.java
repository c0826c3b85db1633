/*
 * Exercises withdrawing against the backend: setting the payout account, applying an amount from
 * the wallet, paging the history, and the refusals of bad amounts and accounts. Tests read the
 * balance straight from the member endpoint (balance) to confirm what the screens show. When a
 * child screen finishes, its result code is handed back to the parent by hand with receiveResult
 * before the parent is expected to reload.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.driver.ui.AmountActivity;
import com.raldelia.driver.ui.WithdrawActivity;
import com.raldelia.driver.ui.WithdrawConfActivity;
import com.raldelia.driver.ui.WithdrawListActivity;
import com.raldelia.driver.ui.WithdrawSuccessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 15 (withdraw) and its amount and account rules. */
public class WithdrawTest extends BackendCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The account as the withdraw screen shows it, once the member has loaded. */
    private WithdrawActivity open() {
        WithdrawActivity w = launch(WithdrawActivity.class);
        // tv_max leaving "0.00" is the sign that the member answer arrived, so a member whose
        // balance really is zero would never satisfy this wait.
        waitUntil("member", () -> !text(w, R.id.tv_max).equals("0.00"));
        return w;
    }

    private double balance() throws Exception {
        return call("GET", "/app/base/info/member", null).getJSONObject("data").getDouble("amount");
    }

    @Test
    public void accountSetThenAmountAppliedFromTheWallet() throws Exception {
        signIn(DRIVER);
        AmountActivity wallet = launch(AmountActivity.class);
        // 433.5 is DRIVER's seeded balance; the 100.5 applied below must leave 433.5 − 100.5 =
        // 333.0, checked both on the server and on the wallet screen.
        waitUntil("balance", () -> text(wallet, R.id.tv_amt).equals("433.5"));
        clickText(wallet, "提现");
        WithdrawActivity w = follow(wallet, WithdrawActivity.class);
        waitUntil("account", () -> w.findViewById(R.id.btn_submit).isEnabled());

        w.findViewById(R.id.rl_card).performClick();
        WithdrawConfActivity conf = follow(w, WithdrawConfActivity.class);
        waitUntil("prefilled", () -> text(conf, R.id.et_akey).equals("13800138000"));
        type(conf, R.id.et_aname, "李娜");
        type(conf, R.id.et_akey, "lina@example.com");
        clickText(conf, "保存");
        waitUntil("saved", conf::isFinishing);
        // The withdraw screen only shows the new account after it gets the settings screen's
        // result, which is delivered here.
        shadowOf(w).receiveResult(new Intent(w, WithdrawConfActivity.class), shadowOf(conf).getResultCode(), null);
        // For an e-mail account only the part from "@" is shown, and the name keeps its first
        // character followed by "**" (李娜 → 李**).
        waitUntil("new account", () -> text(w, R.id.tv_card).equals("邮箱账号 @example.com"));
        assertEquals("李**", text(w, R.id.tv_name));

        type(w, R.id.et_amt, "100.5");
        w.findViewById(R.id.btn_submit).performClick();
        waitUntil("applied", w::isFinishing);
        assertEquals(333.0, balance(), 0.001);
        WithdrawSuccessActivity done = follow(w, WithdrawSuccessActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains("提现申请已提交"));
        clickText(done, "完成");
        assertTrue(done.isFinishing());
        shadowOf(wallet).receiveResult(new Intent(wallet, WithdrawActivity.class), shadowOf(w).getResultCode(), null);
        waitUntil("wallet balance", () -> text(wallet, R.id.tv_amt).equals("333.0"));
    }

    @Test
    public void historyListsWithdrawalsPaged() throws Exception {
        signIn(DRIVER);
        for (int i = 1; i <= 9; i++) call("POST", "/app/wallet/withdraw/apply", "amt=" + i + ".5"); // 11 in all
        WithdrawActivity w = open();
        clickText(w, "提现记录");
        WithdrawListActivity list = follow(w, WithdrawListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_wlist);
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() >= 10);
        String newest = texts(rowAt(rv, 0));
        // The newest row must be one of the amounts just applied (a single digit then ".5"), with
        // a date-time and the in-progress state.
        assertTrue(newest, newest.matches("¥ \\d\\.5\n\\d{4}-\\d\\d-\\d\\d [\\d:]+\n处理中\n"));
        scrollToEnd(rv);
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 11);
        // The date line is stripped so the check of the oldest, seeded 100.0 withdrawal does not
        // depend on when it was made.
        assertEquals("¥ 100.0\n已办理\n", texts(rowAt(rv, 10)).replaceAll("\\d{4}-.*\n", ""));
    }

    @Test
    public void amountIsCheckedByTheAppThenTheServer() throws Exception {
        signIn(DRIVER);
        WithdrawActivity w = open();
        String[][] refused = {
                {"", "请填写提现金额"},
                {"433.51", "账户余额不足，无法提现"}, // above the member amount: no request
                {"0", "提现金额须大于0"},             // the server's message
                {"-5", "提现金额须大于0"},
        };
        for (String[] c : refused) {
            // Reset is needed because "0" and "-5" expect the same text: without it, the "0"
            // case's toast would satisfy the "-5" wait at once.
            ShadowToast.reset();
            type(w, R.id.et_amt, c[0]);
            w.findViewById(R.id.btn_submit).performClick();
            waitUntil(c[1], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(w.isFinishing());
        // None of the refused attempts took anything off the balance.
        assertEquals(433.5, balance(), 0.001);
        // The server refuses only an amount greater than the balance (compareTo > 0), so exactly
        // 433.50 passes and leaves 0.
        type(w, R.id.et_amt, "433.50"); // the whole balance is allowed
        w.findViewById(R.id.btn_submit).performClick();
        waitUntil("applied", w::isFinishing);
        assertEquals(0.0, balance(), 0.001);
    }

    @Test
    public void accountIsMaskedAndAKeyEndingInAtRefused() throws Exception {
        signIn(DRIVER);
        WithdrawActivity w = open();
        // The seeded phone-number account shows as its last four digits (13800138000 → 8000).
        assertEquals("张** 手机尾号 8000", text(w, R.id.tv_name) + " " + text(w, R.id.tv_card));
        call("POST", "/app/user/profile/withdraw", "aname=" + enc("王五") + "&akey=" + enc("wu@mail.example"));
        w = open();
        assertEquals("王** 邮箱账号 @mail.example", text(w, R.id.tv_name) + " " + text(w, R.id.tv_card));
        // A key that is neither a phone number nor an e-mail is shown in full.
        call("POST", "/app/user/profile/withdraw", "aname=" + enc("王五") + "&akey=wangwu_pay");
        w = open();
        assertEquals("王** wangwu_pay", text(w, R.id.tv_name) + " " + text(w, R.id.tv_card));

        WithdrawConfActivity conf = launch(WithdrawConfActivity.class);
        waitUntil("prefilled", () -> text(conf, R.id.et_akey).equals("wangwu_pay"));
        // The server's withdrawAccount refuses any key ending in "@" with this message, and the
        // stored key stays wangwu_pay, as reopening the screen confirms.
        type(conf, R.id.et_akey, "wangwu@");
        clickText(conf, "保存");
        waitUntil("refusal", () -> "支付宝账号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(conf.isFinishing());
        w = open();
        assertEquals("wangwu_pay", text(w, R.id.tv_card));

        signIn(NEWCOMER); // no account: the prompt to set one, and no submit
        w = open();
        assertEquals(View.VISIBLE, w.findViewById(R.id.rl_nocard).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.rl_card).getVisibility());
        assertFalse(w.findViewById(R.id.btn_submit).isEnabled());
    }
}
