/*
 * Checks the order list page of MainActivity and the detail screen it opens. After sign-in the
 * test switches the pager to the order page and waits for standIn's orders to be bound. It reads
 * the first row, opens its detail, and deletes the order through a confirm dialog, checking the
 * toast, the closed screen and standIn's record.
 */
package com.torrato.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrato.punch.home.activity.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends AppTestBase {
    @Test
    public void orderListOpensTheDetailWhichDeletesTheOrder() {
        signIn(PHONE, PASSWORD);
        MainActivity main = home().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        // Rows are bound only after the network answer, so the appearance of a row's view button
        // means at least the first row is filled.
        waitUntil(() -> main.findViewById(R.id.dianjichakan) != null);
        View page = main.findViewById(R.id.view_pager);
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.pulltorefresh)).getRefreshableView();
        // text(list, id) finds the first matching view, so these checks read the first row only.
        assertEquals("ZK202404020011", text(list, R.id.order_num));
        assertEquals(View.GONE, page.findViewById(R.id.nodata).getVisibility());
        assertEquals("2024-04-01", text(list, R.id.riqi));

        list.findViewById(R.id.dianjichakan).performClick();
        // open() asserts the started intent targets OrderDetailActivity and builds the detail from
        // it, carrying over whatever the list put in it.
        OrderDetailActivity activity = open(main, OrderDetailActivity.class);
        assertEquals("杭州市拱墅区湖墅南路66号1201室", text(activity, R.id.order_address));
        assertEquals("80.0", text(activity, R.id.order_money));
        // The finish time is shown exactly as the server sends it, in ISO form with the T
        // separator.
        assertEquals("2024-04-02T16:00:00", text(activity, R.id.workOver_time));

        activity.findViewById(R.id.deleteOrder).performClick();
        // The delete button only raises this dialog; the delete request is sent on confirm.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        waitForToast("删除成功");
        assertTrue(activity.isFinishing());
        // standIn marks order 202 as Deleted instead of removing it, so the flag can be read back.
        assertTrue(standIn.order(202).get("Deleted").getAsBoolean());
    }
}
