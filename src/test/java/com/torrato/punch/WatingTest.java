package com.torrato.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torrato.punch.home.fragment.WatingFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class WatingTest extends AppTestBase {
    private static final int ORDER = 101;
    /**
     * Kept so tests can resume or destroy the same activity that orderAt opened, and read the
     * intents it started.
     */
    private ActivityController<MainActivity> home;

    /** Signs in, takes order 101 to the given status, and opens the 待完成 page on it. */
    private View orderAt(int status) {
        signIn(PHONE, PASSWORD);
        grab(1, ORDER);
        if (status >= 2) {
            assertEquals(true, post("https://order-server.example/api/Order/StartWorking", quote("120")).optBoolean("IsSuccess"));
        }
        if (status >= 3) {
            // Only valid after the post above, because confirm throws unless the order is in
            // status 2.
            standIn.confirm(ORDER);
        }
        home = home();
        View page = page(home.get(), WatingFragment.class);
        waitUntil(() -> text(page, R.id.order_address).equals(standIn.order(ORDER).get("Address").getAsString()));
        return page;
    }

    private static HashMap<String, Object> quote(String amount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Aperture", 80);
        map.put("Num", 2);
        map.put("Thickness", 24);
        map.put("Receiver", 1);
        map.put("ID", ORDER);
        map.put("Amount", amount);
        return map;
    }

    /** Opens the quote form and confirms it with the given fields. */
    private static Dialog fillQuote(View page, String... fields) {
        page.findViewById(R.id.startWork).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fields are matched to these four inputs by position, so each call needs at least
        // four values, in the order diameter, number, thickness, price.
        int[] ids = {R.id.hole_diameter, R.id.hole_number, R.id.wall_thickness, R.id.order_price};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
        }
        dialog.findViewById(R.id.confirm).performClick();
        return dialog;
    }

    private static int image(View page, int id) {
        // Returns the resource id that Robolectric recorded for the shown drawable, so the tests
        // can compare it with R.drawable values.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void currentOrderShowsWithItsSteps() {
        View page = orderAt(1);
        assertEquals(View.GONE, page.findViewById(R.id.nodata).getVisibility());
        assertEquals("ZK202501150001", text(page, R.id.orderNumber));
        assertEquals("2025-01-15 09:30:00", text(page, R.id.orderGeneratedtime));
        assertEquals("13700001111", text(page, R.id.order_phone));
        assertEquals("开始作业", text(page, R.id.startWork));
        assertEquals(View.GONE, page.findViewById(R.id.complete_order).getVisibility());
        assertEquals(R.drawable.icon_yuan, image(page, R.id.jx_img));
        assertEquals(View.VISIBLE, page.findViewById(R.id.daohang).getVisibility());
    }

    @Test
    public void quoteFormRefusesEachEmptyFieldAndASmallAmount() {
        View page = orderAt(1);
        // Each of the first four rows empties one field in form order. The last row fills every
        // field but puts 49 in the amount.
        String[][] forms = {{"", "2", "24", "120"}, {"80", "", "24", "120"}, {"80", "2", "", "120"},
                {"80", "2", "24", ""}, {"80", "2", "24", "49"}};
        // Paired with forms by index: row i must give refusal i.
        String[] refusals = {"请输入孔径大小", "请输入个数", "请输入墙体厚度", "请输入总金额", "金额必须大于50"};
        for (int i = 0; i < forms.length; i++) {
            fillQuote(page, forms[i]).dismiss();
            waitForToast(refusals[i]);
        }
        waitUntil(() -> true);
        // Still status 1, so none of the refused forms reached StartWorking.
        assertEquals(1, standIn.order(ORDER).get("OrderStatus").getAsInt());
    }

    @Test
    public void startWorkQuotesThenPollsUntilTheCustomerConfirms() {
        View page = orderAt(1);
        Dialog dialog = fillQuote(page, "80", "2", "24", "120");
        waitUntil(() -> text(page, R.id.startWork).equals("修改订单"));
        assertEquals(false, dialog.isShowing());
        assertEquals(2, standIn.order(ORDER).get("OrderStatus").getAsInt());
        // "120" is stored as the double 120.0, which getAsInt reads as 120.
        assertEquals(120, standIn.order(ORDER).get("Amount").getAsInt());
        assertEquals(R.drawable.icon_yuan_pre, image(page, R.id.jx_img));

        standIn.confirm(ORDER);
        // The page learns of the confirmation only by polling, so this wait gets a longer limit
        // than the default.
        waitUntil(40, () -> page.findViewById(R.id.complete_order).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.startWork).getVisibility());
    }

    @Test
    public void quoteCanBeModifiedWhileWorkingAndPollingEndsWithThePage() throws InterruptedException {
        View page = orderAt(2);
        assertEquals("修改订单", text(page, R.id.startWork));
        Dialog dialog = fillQuote(page, "100", "3", "30", "150");
        waitUntil(() -> !dialog.isShowing());
        assertEquals(150, standIn.order(ORDER).get("Amount").getAsInt());
        assertEquals(2, standIn.order(ORDER).get("OrderStatus").getAsInt());
        assertEquals(100, standIn.order(ORDER).get("Aperture").getAsInt());

        // After the activity is destroyed, a page that still polled would queue a delayed message.
        // The looper would then not be idle at the second check, after both sleeps.
        home.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        assertTrue("still polling", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void confirmedOrderCompletes() {
        View page = orderAt(3);
        page.findViewById(R.id.complete_order).performClick();
        waitForToast("订单已结束");
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodata).getVisibility());
        assertEquals(4, standIn.order(ORDER).get("OrderStatus").getAsInt());
        assertEquals(1, standIn.worker(1).get("Status").getAsInt());
    }

    @Test
    public void cancelledOrderTellsTheWorker() {
        View page = orderAt(1);
        standIn.cancel(ORDER);
        home.pause().resume();
        waitForToast("用户已取消订单,再去接个单子吧");
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void callsTheCustomerOnlyWithThePermission() {
        View page = orderAt(1);
        Application app = RuntimeEnvironment.getApplication();
        page.findViewById(R.id.callPhone).performClick();
        // Without CALL_PHONE, tapping the button starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.callPhone).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13700001111"), call.getData());
    }

    @Test
    public void navigatesWithTheMapAppOrSendsToItsMarketPage() {
        View page = orderAt(1);
        page.findViewById(R.id.daohang).performClick();
        waitForToast("您尚未安装高德地图");
        // Without the map app installed, the page opens the app's market page.
        assertEquals(Uri.parse("market://details?id=com.autonavi.minimap"), shadowOf(home.get()).getNextStartedActivity().getData());

        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        // Registering the package with Robolectric's package manager is enough for the page to
        // treat the map app as installed.
        shadowOf(home.get().getPackageManager()).installPackage(map);
        page.findViewById(R.id.daohang).performClick();
        Uri navi = shadowOf(home.get()).getNextStartedActivity().getData();
        assertEquals("androidamap", navi.getScheme());
        // The coordinates are compared as exact text, so any change in how the page formats them
        // breaks this check.
        assertEquals("30.278", navi.getQueryParameter("lat"));
        assertEquals("120.159", navi.getQueryParameter("lon"));
    }
}
