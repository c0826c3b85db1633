/*
 * Drives the wallet screens against the backend as the signed-in DRIVER. The first test adds two
 * withdrawals through the API. It then checks the balance text and the nine-row recent list, and
 * checks that the full list grows from its first page to all twelve entries after a scroll to the
 * end. The second test reads the seeded seven entries. Its expected text shows red "+" amounts and
 * green "-" amounts, and route rows giving type, ends and counts where other rows give only their
 * memo.
 */
package com.raldelia.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldelia.driver.ui.AmountActivity;
import com.raldelia.driver.ui.AmountMoreActivity;

import org.junit.Test;

/** Job 14 (wallet) and how its rows read the ledger. */
public class WalletTest extends BackendCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsBalanceRecentEntriesAndPagesAll() throws Exception {
        signIn(DRIVER);
        // two more ledger entries: 12 in all, 9 of them in the last 15 days
        call("POST", "/app/wallet/withdraw/apply", "amt=10.00");
        call("POST", "/app/wallet/withdraw/apply", "amt=10.00");
        AmountActivity wallet = launch(AmountActivity.class);
        RecyclerView recent = wallet.findViewById(R.id.rv_amt);
        // The seeded balance is 433.5 (as WithdrawTest reads it), so the two 10.00 withdrawals
        // leave 433.5 − 20 = 413.5.
        waitUntil("balance", () -> text(wallet.getWindow().getDecorView(), R.id.tv_amt).equals("413.5"));
        assertEquals(9, recent.getAdapter().getItemCount());

        clickText(wallet, "更多");
        AmountMoreActivity more = follow(wallet, AmountMoreActivity.class);
        RecyclerView all = more.findViewById(R.id.rv_amt);
        // The server's default page size is ten, so one full page is enough before scrolling asks
        // for page two.
        waitUntil("page 1", () -> all.getAdapter().getItemCount() >= 10);
        scrollToEnd(all);
        waitUntil("page 2", () -> all.getAdapter().getItemCount() == 12);
        String oldest = texts(rowAt(all, 11));
        // The oldest entry is the first credit, so its running sum equals its own amount of 120.
        assertTrue(oldest, oldest.startsWith("+ 120.00\n") && oldest.endsWith("余额 \n120.0\n"));
    }

    @Test
    public void rowsTakeSignFromFlgAndRouteDetailFromAct() throws Exception {
        signIn(DRIVER);
        AmountActivity wallet = launch(AmountActivity.class);
        RecyclerView rv = wallet.findViewById(R.id.rv_amt);
        waitUntil("entries", () -> rv.getAdapter().getItemCount() == 7);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            View r = rowAt(rv, i);
            int color = ((TextView) r.findViewById(R.id.tv_amt)).getCurrentTextColor();
            // Colours are compared as ARGB ints; an unexpected colour appends " ? " so the final
            // assertEquals shows which row is off instead of failing here.
            rows.append(text(r, R.id.tv_amt)).append(color == 0xfff5363d ? " red " : color == 0xff02c657 ? " green " : " ? ");
            // Route-linked rows are told apart from plain ones only by whether tv_type is visible.
            if (r.findViewById(R.id.tv_type).getVisibility() == View.VISIBLE) {
                rows.append(text(r, R.id.tv_type)).append(' ').append(text(r, R.id.tv_source)).append('>')
                        .append(text(r, R.id.tv_target)).append(' ').append(text(r, R.id.tv_seat));
            } else {
                rows.append(text(r, R.id.tv_memo));
            }
            rows.append('\n');
        }
        assertEquals("+ 80.00 red 行程收入 杭州>绍兴 2成人 0件货\n"
                + "+ 75.00 red 行程收入 绍兴>杭州 2成人 0件货\n"
                + "+ 10.00 red 平台安全驾驶奖励\n"
                + "- 45.00 green 提现到支付宝 13800138000\n"
                + "+ 135.00 red 行程收入 杭州>绍兴 3成人 0件货\n"
                + "+ 8.50 red 提成收入 绍兴>杭州 2成人 1件货\n"
                + "+ 90.00 red 行程收入 绍兴>杭州 2成人 1件货\n", rows.toString());
    }
}
