/*
 * Drives RechargeActivity through its pay flow. Each test logs in a fresh user, reaches the
 * recharge screen either from the mine page's PayNativeFunc call or through ActivitySwitcher,
 * picks an amount and taps pay. pay() waits for the PaymentActivity started for a result, and
 * answer() builds that screen from the same intent and hands its result back to the recharge
 * screen. For the paid cases the order is first marked paid in StubServer's state, so that the
 * server balance and the app's MineData can both be checked afterwards.
 */
package com.solrorel.live.yese.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.Screens;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Recharge through Ping++ (whose stand-in answers unpaid unless a test says otherwise) and buying a
 * car through a fixed recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends MineTestBase {

    /**
     * The first test sets no pay result and expects the cancel outcome, so the answer set through
     * Pingpp is put back to cancel after every test.
     */
    @After
    public void unpaidAgain() {
        Pingpp.setPayResult("cancel");
    }

    /** Taps pay and waits for the payment screen the charge opens; returns it and the order. */
    private static ShadowActivity.IntentForResult pay(RechargeActivity recharge) throws InterruptedException {
        // The waiting dialog shows at once on the click, but the PaymentActivity is started only
        // later, so the next step polls for it.
        recharge.findViewById(R.id.recharge_do_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult[] payment = new ShadowActivity.IntentForResult[1];
        // This condition both tests for a result and fetches one. Once nextPayment returns an
        // intent, it is stored in payment[0] and the short-circuit stops further calls, so an
        // intent already taken off the queue is not lost on the next check.
        await(() -> payment[0] != null || (payment[0] = nextPayment(recharge)) != null);
        return payment[0];
    }

    /**
     * Returns null while no PaymentActivity request is queued. Requests for other screens are
     * taken off the queue and dropped.
     */
    private static ShadowActivity.IntentForResult nextPayment(Activity recharge) {
        ShadowActivity.IntentForResult next = shadowOf(recharge).getNextStartedActivityForResult();
        while (next != null && !PaymentActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
            next = shadowOf(recharge).getNextStartedActivityForResult();
        }
        return next;
    }

    /**
     * The order number in the charge extra is what StubServer's state is told to mark as paid.
     */
    private static String orderOf(ShadowActivity.IntentForResult payment) throws Exception {
        return new JSONObject(payment.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"))
                .getString("order_no");
    }

    /** The payment screen answers, and the answer goes back to the recharge screen. */
    private static void answer(RechargeActivity recharge, ShadowActivity.IntentForResult payment) {
        // The payment screen is built from the very intent the recharge screen sent. Its result
        // code and data are then passed to receiveResult together with that request intent, so
        // they reach the recharge screen as a finished screen's result would.
        Activity screen = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
        shadowOf(recharge).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs what the result posted on the main looper, so the toast and the dialog state are
        // current before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rechargeFromThePageEndsUnpaidAndLeavesTheBalance() throws Exception {
        MineData mine = newUser();
        long balance = serverUser(mine.getMineId()).getLong("balance");
        pageCalls(openMineTab(), "PayNativeFunc", "{}");
        RechargeActivity recharge = open(RechargeActivity.class);
        // The balance text is formatted from the balance the server held before the payment.
        assertEquals(String.format(mApp.getString(R.string.recharge_balance_des), balance),
                ((TextView) recharge.findViewById(R.id.recharge_balance_des)).getText().toString());

        // The second preset shows 5000 coins, and the charge made for it also carries amount 5000,
        // so the coin count and the charge amount are the same number.
        recharge.findViewById(R.id.recharge_choose_coin_layout2).performClick();
        assertEquals("5000", ((TextView) recharge.findViewById(R.id.recharge_choose_coins_tv)).getText().toString());
        ShadowActivity.IntentForResult payment = pay(recharge);
        // Kept before answering, so that the check below applies to this dialog even if another
        // dialog is the latest one by then.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals(5000, new JSONObject(payment.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"))
                .getInt("amount"));
        answer(recharge, payment);

        assertEquals(mApp.getString(R.string.recharge_status_cancel_notify), ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isShowing());
        // A cancelled payment leaves both the server's balance and the balance cached in MineData
        // unchanged.
        assertEquals(balance, serverUser(mine.getMineId()).getLong("balance"));
        assertEquals(balance, MineDataManager.getInstance(mApp).getMineData().getBalanceCoin());
    }

    @Test
    public void payResultsOtherThanPaidCloseTheWaitingDialog() throws Exception {
        newUser();
        // The same RechargeActivity is reached this way, without the mine page, from any screen.
        ActivitySwitcher.entryRechargeActivity(anyScreen());
        RechargeActivity recharge = open(RechargeActivity.class);

        Pingpp.setPayResult("fail");
        // Each pay() on the same screen starts a new charge. A fail answer gives the error toast.
        answer(recharge, pay(recharge));
        assertEquals(mApp.getString(R.string.recharge_status_error_notify), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Pingpp.setPayResult("invalid");
        // An invalid answer gives the separate notice about the payment way.
        answer(recharge, pay(recharge));
        assertEquals(mApp.getString(R.string.recharge_wx_way_error_notify), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The payment screen closed without an answer (back pressed).
        ShadowActivity.IntentForResult payment = pay(recharge);
        // The result comes with no data at all, and the dialog must still close.
        shadowOf(recharge).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anOtherAmountIsTypedInAndOneTooLongForANumberIsRefused() throws Exception {
        newUser();
        ActivitySwitcher.entryRechargeActivity(anyScreen());
        RechargeActivity recharge = open(RechargeActivity.class);
        TextView chosen = recharge.findViewById(R.id.recharge_choose_coins_tv);
        EditText amount = recharge.findViewById(R.id.charge_edit_view);
        // The sixth layout is the typed-amount choice. Typing 25 and confirming gives 2500 coins,
        // i.e. 25 × 100.
        recharge.findViewById(R.id.recharge_choose_coin_layout6).performClick();
        amount.setText("25");
        recharge.findViewById(R.id.charge_edit_confirm_btn).performClick();
        assertEquals("2500", chosen.getText().toString());

        recharge.findViewById(R.id.recharge_choose_coin_layout6).performClick();
        amount.setText("12");
        // The text now reads 123456789012. Those twelve digits are more than an int can hold,
        // since its maximum is 2147483647. The entry is refused with a toast, and the earlier 2500
        // stays chosen.
        amount.append("3456789012");
        recharge.findViewById(R.id.charge_edit_confirm_btn).performClick();
        assertEquals(mApp.getString(R.string.recharge_please_entry_charge_coins), ShadowToast.getTextOfLatestToast());
        assertEquals("2500", chosen.getText().toString());
    }

    @Test
    public void paidRechargeAddsTheCoinsTheServerConfirms() throws Exception {
        MineData mine = newUser();
        long balance = serverUser(mine.getMineId()).getLong("balance");
        ActivitySwitcher.entryRechargeActivity(anyScreen());
        RechargeActivity recharge = open(RechargeActivity.class);
        recharge.findViewById(R.id.recharge_choose_coin_layout1).performClick();

        ShadowActivity.IntentForResult payment = pay(recharge);
        // The order is marked paid on the server before the payment screen answers success, so the
        // app's pay-status check finds it confirmed.
        Pingpp.setPayResult("success");
        StubServer.state().pay(orderOf(payment));
        answer(recharge, payment);

        // Both waits are needed because the confirmation and the balance refresh arrive on
        // separate replies.
        await(() -> mApp.getString(R.string.recharge_success_notify).equals(ShadowToast.getTextOfLatestToast()));
        long paid = serverUser(mine.getMineId()).getLong("balance");
        assertTrue(paid > balance);
        // MineData catches up to exactly the balance the server reports after payment.
        await(() -> MineDataManager.getInstance(mApp).getMineData().getBalanceCoin() == paid);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPaymentTheServerNeverConfirmsStopsTheWaitAfterTwelveChecks() throws Exception {
        newUser();
        ActivitySwitcher.entryRechargeActivity(anyScreen());
        RechargeActivity recharge = open(RechargeActivity.class);
        recharge.findViewById(R.id.recharge_choose_coin_layout1).performClick();
        ShadowActivity.IntentForResult payment = pay(recharge);
        Dialog waiting = ShadowDialog.getLatestDialog();
        List<String> checks = new CopyOnWriteArrayList<>();
        // Every getPayStatus request is now answered as unpaid with errorCode 201, and each one is
        // recorded in checks.
        Screens.answer("/pingplus!getPayStatus.action", checks, "{\"errorCode\":201,\"errorMessage\":\"订单未支付\"}");
        Pingpp.setPayResult("success");
        answer(recharge, payment);

        // The checks come 5000 ms apart.
        for (int i = 0; i < 400 && waiting.isShowing() && checks.size() <= 12; i++) {
            Thread.sleep(25);
            // Each round moves the looper clock on by one second, so twelve checks 5000 ms apart
            // take about 60 rounds of simulated time rather than a minute of real time. The loop
            // also ends once a thirteenth check would show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(waiting.isShowing());
        // Exactly twelve checks are made, then the wait stops with the error toast.
        assertEquals(12, checks.size());
        assertEquals(mApp.getString(R.string.recharge_status_error_notify), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carIsBoughtThroughAFixedRecharge() throws Exception {
        MineData mine = newUser();
        // The "1" turns up below as the code of the product the user owns, and 300 is shown as the
        // price in yuan in the sixth layout. The preset choices become unclickable, and the coin
        // count is 300 × 100 = 30000.
        ActivitySwitcher.entryRechargeActivityWithParms(anyScreen(), "1", "300");
        RechargeActivity recharge = open(RechargeActivity.class);
        assertFalse(recharge.findViewById(R.id.recharge_choose_coin_layout1).isClickable());
        assertEquals(String.format(mApp.getString(R.string.recharge_choose_chinese_coin), 300),
                ((TextView) recharge.findViewById(R.id.recharge_choose_coin_layout6)
                        .findViewById(R.id.recharge_choose_china_tv)).getText().toString());
        assertEquals("30000", ((TextView) recharge.findViewById(R.id.recharge_choose_coins_tv)).getText().toString());

        ShadowActivity.IntentForResult payment = pay(recharge);
        // The charge amount equals that coin count, 30000.
        assertEquals(30000, new JSONObject(payment.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"))
                .getInt("amount"));
        Pingpp.setPayResult("success");
        StubServer.state().pay(orderOf(payment));
        answer(recharge, payment);

        // A purchase shows its own success text rather than the recharge one, and the server then
        // lists product "1" first for the user.
        await(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray products = server("/mall!getUserProduct?vsId=" + mine.getMineId()).getJSONArray("list");
        assertEquals("1", products.getJSONObject(0).getString("code"));
    }
}
