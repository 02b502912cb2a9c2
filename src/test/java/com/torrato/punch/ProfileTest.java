/*
 * Covers the screens reached from the left menu of MainActivity. Most tests sign in, open the
 * drawer, tap an item and build the activity it started, then check what the screen shows and what
 * standIn and SharedPreferencesUtils stored. The profile tests walk SelfInfoActivity's editors for
 * sex, photo, name and phone; each edit is checked on the server and in local storage. The photo
 * path runs through PictureChoseActivity2 and CutPicture, and the phone path through an SMS code
 * read back from standIn. Two tests stop standIn or feed bad input to check refusals and the
 * closing of progress dialogs.
 */
package com.torrato.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrato.punch.home.activity.JiedanIBkanActivity;
import com.torrato.punch.home.fragment.RealtimeFragment;
import com.torrato.punch.leftmenu.BalanceDetailActivity;
import com.torrato.punch.leftmenu.BindPhoneActivity;
import com.torrato.punch.leftmenu.CutPicture;
import com.torrato.punch.leftmenu.MasterIinfoActivity;
import com.torrato.punch.leftmenu.PictureChoseActivity2;
import com.torrato.punch.leftmenu.ResetNameActivity;
import com.torrato.punch.leftmenu.SelfInfoActivity;
import com.torrato.punch.leftmenu.SystemMessageActivity;
import com.torrato.punch.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class ProfileTest extends AppTestBase {
    /** Signs in and opens a screen of the left menu. */
    private static <T extends Activity> T fromMenu(int item, Class<T> type) {
        // The menu items live in the drawer, so main_menu is clicked before the item; open() then
        // checks and builds the screen that the item started.
        signIn(PHONE, PASSWORD);
        MainActivity main = home().get();
        main.findViewById(R.id.main_menu).performClick();
        main.findViewById(item).performClick();
        return open(main, type);
    }

    private static ActivityController<SelfInfoActivity> selfInfo() {
        // SelfInfoActivity is reached through the me screen's edit button. The controller is
        // returned so tests can later deliver a new intent to the same instance.
        MasterIinfoActivity me = fromMenu(R.id.menu_me, MasterIinfoActivity.class);
        me.findViewById(R.id.img_xiugai).performClick();
        return Robolectric.buildActivity(SelfInfoActivity.class, started(me, SelfInfoActivity.class)).setup();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, used for
     * buttons found by label. It returns null when none matches, so a caller clicking the result
     * fails at once. contentEquals compares the characters, so styled text matches too.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition makes plain views end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void meShowsTheSummaryWithServiceRateAndIndex() {
        MasterIinfoActivity me = fromMenu(R.id.menu_me, MasterIinfoActivity.class);
        // The name appears once the profile fetch has answered. The other fields are then read
        // without waiting further.
        waitUntil(() -> text(me, R.id.name).equals("张师傅"));
        assertEquals("账号：1", text(me, R.id.accountNumber));
        // Service rate is shown with a percent sign and one decimal, the index as a bare number,
        // and the score and order counts with unit suffixes appended to standIn's values.
        assertEquals("95.0%", text(me, R.id.fuwuxiaolv));
        assertEquals("88.0", text(me, R.id.fuwuzhishu));
        assertEquals("4.5分", text(me, R.id.pingfen));
        assertEquals("2单", text(me, R.id.sum_orderNum));
        assertEquals("0单", text(me, R.id.today_order));
    }

    @Test
    public void selfInfoShowsTheStoredWorkerAndChangesSex() {
        SelfInfoActivity self = selfInfo().get();
        // These values are already on screen when the activity is set up, before any looper wait.
        assertEquals("张师傅", text(self, R.id.userName));
        assertEquals("男", text(self, R.id.user_sex));
        assertEquals(PHONE, text(self, R.id.userPhone));
        assertEquals("杭州市", text(self, R.id.user_address));

        self.findViewById(R.id.user_sex_rl).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.sex_woman).performClick();
        // Waiting on the locally stored sex (2 after choosing woman) orders the check: only then
        // is standIn's Gender compared.
        waitUntil(() -> SharedPreferencesUtils.getSex(self) == 2);
        assertEquals(2, standIn.worker(1).get("Gender").getAsInt());
        // A freshly built SelfInfoActivity must show the new sex, so the change is read back from
        // storage and not just patched onto the open screen.
        assertEquals("女", text(Robolectric.buildActivity(SelfInfoActivity.class).setup().get(), R.id.user_sex));
    }

    @Test
    public void newPhotoIsCutUploadedAndShown() throws Exception {
        ActivityController<SelfInfoActivity> self = selfInfo();
        // The head-photo row starts PictureChoseActivity2, which on setup starts the system picker
        // that the next lines answer.
        self.get().findViewById(R.id.user_headPhoto_rl).performClick();
        PictureChoseActivity2 picker = open(self.get(), PictureChoseActivity2.class);
        File photo = image("photo.png", Color.GREEN);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, picked(photo));
        Intent cut = started(picker, CutPicture.class);
        // The picked file's path is forwarded as "pic" to CutPicture, and the picker finishes
        // itself so back does not return to it.
        assertEquals(photo.getPath(), cut.getStringExtra("pic"));
        assertTrue(picker.isFinishing());

        CutPicture cutPicture = Robolectric.buildActivity(CutPicture.class, cut).setup().get();
        // The confirm button is found by its label through withText.
        withText(cutPicture.getWindow().getDecorView(), "确定").performClick();
        // Cutting, uploading and returning are asynchronous, so the test waits until CutPicture
        // has started its next activity.
        waitUntil(() -> shadowOf(cutPicture).peekNextStartedActivity() != null);
        Intent back = started(cutPicture, SelfInfoActivity.class);
        String url = back.getStringExtra("picPath");
        // The address returned in "picPath" must equal both the Avatar stored by standIn and the
        // photo address saved locally.
        assertEquals(url, standIn.worker(1).get("Avatar").getAsString());
        assertEquals(url, SharedPreferencesUtils.getphtotourl(cutPicture));
        byte[] uploaded = fetch(url);
        Bitmap square = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The source PNG is 60×40, so equal sides in the uploaded image show the cut made it
        // square before upload.
        assertEquals(square.getWidth(), square.getHeight());
        self.newIntent(back);
    }

    @Test
    public void failedPhotoUploadClosesTheProgressAndSaysSo() throws Exception {
        // CutPicture is built directly from an intent holding a file path, skipping the picker.
        Intent cut = new Intent().putExtra("pic", image("photo.png", Color.GREEN).getPath()).putExtra("type", 1003);
        CutPicture cutPicture = Robolectric.buildActivity(CutPicture.class, cut).setup().get();
        // Stopped after setup and before confirm, so only the upload request fails.
        standIn.stop();
        withText(cutPicture.getWindow().getDecorView(), "确定").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("图片上传失败请重试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nameIsChangedAndShownBack() {
        ActivityController<SelfInfoActivity> self = selfInfo();
        self.get().findViewById(R.id.userName_rl).performClick();
        // The name editor opens prefilled with the current name.
        ResetNameActivity reset = open(self.get(), ResetNameActivity.class);
        assertEquals("张师傅", text(reset, R.id.userName));
        type(reset, R.id.userName, "张大师");
        reset.findViewById(R.id.save).performClick();
        waitUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        Intent back = started(reset, SelfInfoActivity.class);
        // The back intent names its source in "from". Delivering it through newIntent to the live
        // SelfInfoActivity must refresh the shown name.
        assertEquals("ResetNameActivity", back.getStringExtra("from"));
        self.newIntent(back);
        assertEquals("张大师", text(self.get(), R.id.userName));
        assertEquals("张大师", standIn.worker(1).get("Name").getAsString());
        assertEquals("张大师", SharedPreferencesUtils.getname(reset));
    }

    @Test
    public void phoneIsReboundWithTheSmsCode() {
        SelfInfoActivity self = selfInfo().get();
        self.findViewById(R.id.userPhone_rl).performClick();
        BindPhoneActivity bind = open(self, BindPhoneActivity.class);
        // The starting label is kept to check that it returns after the countdown.
        TextView getCode = bind.findViewById(R.id.getcheckCode);
        String label = getCode.getText().toString();
        // An empty number, then a ten-digit one, then a valid eleven-digit one: only the last
        // sends the code request.
        getCode.performClick();
        waitForToast("请输入手机号码");
        type(bind, R.id.phoneNum, "1390013900");
        getCode.performClick();
        waitForToast("请输入正确手机号码");
        type(bind, R.id.phoneNum, "13900139001");
        getCode.performClick();
        // idle() runs pending main-looper work without advancing the clock, so the button shows
        // the full countdown and stays disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(getCode.isClickable());
        assertEquals("60秒后重新获取", getCode.getText().toString());
        // standIn keeps the code sent to each number, so the test can type the right one.
        waitUntil(() -> standIn.smsCode("13900139001") != null);

        bind.findViewById(R.id.textView2).performClick();
        waitForToast("请输入验证码");
        // Empty and wrong codes are each refused with their own toast, and no rebind happens.
        type(bind, R.id.checkCode, "wrong!");
        bind.findViewById(R.id.textView2).performClick();
        waitForToast("验证码错误");
        type(bind, R.id.checkCode, standIn.smsCode("13900139001"));
        bind.findViewById(R.id.textView2).performClick();
        waitUntil(bind::isFinishing);
        // Only the correct code completes the rebind, after which standIn holds the new number.
        assertEquals("13900139001", standIn.worker(1).get("Phone").getAsString());

        // Advancing sixty seconds of looper time runs the countdown out, restoring the label and
        // clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(label, getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void messagesListTheWorkersNotices() {
        SystemMessageActivity messages = fromMenu(R.id.menu_message, SystemMessageActivity.class);
        // A message_title view exists only once rows are bound.
        waitUntil(() -> messages.findViewById(R.id.message_title) != null);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.pulltorefresh)).getRefreshableView();
        // The adapter's count includes the pull-to-refresh header and footer views, so they are
        // subtracted to count only messages, which must be three.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("服务规范提醒", text(list, R.id.message_title));
        assertEquals(View.GONE, messages.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void balanceAndMustReadScreensOpenAndGoBack() {
        BalanceDetailActivity balance = fromMenu(R.id.menu_balance, BalanceDetailActivity.class);
        // The balance screen opens and does not finish itself.
        assertFalse(balance.isFinishing());

        MainActivity main = home().get();
        // The must-read button sits on the realtime fragment's page, reached here through a newly
        // built MainActivity.
        page(main, RealtimeFragment.class).findViewById(R.id.jiedanbikan).performClick();
        JiedanIBkanActivity mustRead = open(main, JiedanIBkanActivity.class);
        assertEquals("接单必看", text(mustRead, R.id.head_name));
        mustRead.findViewById(R.id.back).performClick();
        assertTrue(mustRead.isFinishing());
    }
}
