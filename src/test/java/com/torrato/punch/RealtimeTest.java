/*
 * Exercises the realtime page of MainActivity, where a worker starts and ends listening for
 * orders. The helpers wait for the page summary and drain Robolectric's queues of started and
 * stopped services. The tests check the summary per account, and the grab dialog for the nearest
 * order. They also cover the listening service's notification and repeating alarm, where the
 * dialog reappears only after the fifth alarm. Further tests cover a grab race against another
 * worker, the refusal to listen while an order is pending, cleanup when the activity is destroyed,
 * and the alert sound's MediaPlayer lifecycle. Orders and workers are read back from standIn.
 */
package com.torrato.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import com.torrato.punch.home.fragment.RealtimeFragment;
import com.torrato.punch.service.MusicService;
import com.torrato.punch.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class RealtimeTest extends AppTestBase {
    /**
     * The page is ready once userName exists and holds text, which happens only after the summary
     * fetch answers.
     */
    private View realtime(MainActivity main) {
        View page = page(main, RealtimeFragment.class);
        waitUntil(() -> page.findViewById(R.id.userName) != null && !text(page, R.id.userName).isEmpty());
        return page;
    }

    /**
     * Pulls every queued started or stopped service intent until the queue returns null, so each
     * call also empties that queue. Later calls therefore see only services started or stopped
     * after the previous call.
     */
    private static List<String> services(boolean started) {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (Intent i; (i = started ? app.getNextStartedService() : app.getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getShortClassName());
        }
        return names;
    }

    /**
     * Waits until the latest dialog exists and is showing, and returns it.
     */
    private static Dialog grabDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void summaryShowsTodayAndTheAuthState() {
        // Each row holds an account's phone, password and the auth label its realtime page must
        // show.
        String[][] workers = {{PHONE, PASSWORD, "去认证"}, {"13900139000", "654321", "已认证"}, {"13600136000", "112233", "被拒绝"}};
        for (String[] worker : workers) {
            signIn(worker[0], worker[1]);
            View page = realtime(home().get());
            waitUntil(() -> text(page, R.id.to_auth).equals(worker[2]));
        }
        // After the loop the third account is still signed in, so these figures are that worker's.
        View page = page(home().get(), RealtimeFragment.class);
        waitUntil(() -> text(page, R.id.total_orderNum).equals("0单"));
        assertEquals("0单", text(page, R.id.today_orderNum));
        assertEquals("¥0.0", text(page, R.id.today_money));
        assertEquals("3.9", text(page, R.id.user_pingFen));
        assertEquals("王师傅", text(page, R.id.userName));
    }

    @Test
    public void listeningShowsTheNearestOrderEveryFifthAlarmUntilEnded() {
        signIn(PHONE, PASSWORD);
        MainActivity main = home().get();
        View page = realtime(main);
        // Drains earlier service starts so the check below sees only what listening started.
        services(true);
        page.findViewById(R.id.watingForOrder).performClick();

        Dialog dialog = grabDialog();
        // Listening sets worker 1's Status to 1, and the dialog shows order 101's address, the
        // nearest order.
        assertEquals(1, standIn.worker(1).get("Status").getAsInt());
        assertEquals(standIn.order(101).get("Address").getAsString(), text(dialog.getWindow().getDecorView(), R.id.order_address));
        assertEquals("听单中", text(page, R.id.watingForOrder));
        assertTrue(services(true).containsAll(List.of(".home.fragment.RealtimeFragment$LongRunningService", ".service.MusicService")));

        // Started services are only recorded, so the service is built and started here by hand
        // with startId 1.
        RealtimeFragment.LongRunningService service = Robolectric.buildService(RealtimeFragment.LongRunningService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("您正在听单中", shadowOf(notification).getContentText());
        // Tapping the notice must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's PendingIntent broadcasts the alarm action that the page listens
        // for.
        assertEquals("com.huya.AlarmReceiver", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

        dialog.dismiss();
        for (int alarm = 1; alarm <= 5; alarm++) {
            assertFalse(dialog.isShowing());
            main.sendBroadcast(new Intent("com.huya.AlarmReceiver"));
            waitUntil(() -> true);
        }
        grabDialog();

        // Ending resets Status to 0, hides the end button, starts StopService and stops
        // MusicService.
        page.findViewById(R.id.gameOver).performClick();
        waitUntil(() -> text(page, R.id.watingForOrder).equals("听单"));
        assertEquals(0, standIn.worker(1).get("Status").getAsInt());
        assertEquals(View.GONE, page.findViewById(R.id.gameOver).getVisibility());
        assertTrue(services(true).contains(".service.StopService"));
        assertTrue(services(false).contains(".service.MusicService"));
        // Alarms are cleared so that the next start, made after ending, can be shown to post no
        // notice and schedule no alarm.
        shadowOf(alarms).getScheduledAlarms().clear();
        service.onStartCommand(new Intent(), 0, 2);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void leavingWhileListeningReleasesTheWakeLockAndEndsTheNotice() {
        signIn(PHONE, PASSWORD);
        ActivityController<MainActivity> home = home();
        View page = realtime(home.get());
        page.findViewById(R.id.watingForOrder).performClick();
        waitUntil(() -> text(page, R.id.watingForOrder).equals("听单中"));
        Robolectric.buildService(RealtimeFragment.LongRunningService.class).create().get().onStartCommand(new Intent(), 0, 1);
        NotificationManager notifications = (NotificationManager) home.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The wake lock is held while listening.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        services(false);

        // Destroying the activity mid-listening must release the wake lock, stop
        // LongRunningService and remove the notice.
        home.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(services(false).contains(".home.fragment.RealtimeFragment$LongRunningService"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void grabTakesTheOrderOnceAndListeningWaitsForIt() {
        signIn(PHONE, PASSWORD);
        View page = realtime(home().get());
        page.findViewById(R.id.watingForOrder).performClick();
        Dialog dialog = grabDialog();
        // Worker 2 takes order 101 through the API first, so worker 1's tap must be told the order
        // is gone.
        grab(2, 101);
        dialog.findViewById(R.id.qd_Countdown).performClick();
        waitForToast("订单已被抢");

        dialog.dismiss();
        for (int alarm = 1; alarm <= 5; alarm++) {
            page.getContext().sendBroadcast(new Intent("com.huya.AlarmReceiver"));
            waitUntil(() -> true);
        }
        dialog = grabDialog();
        // After five more alarms the dialog offers the next nearby order, 102.
        assertEquals(standIn.order(102).get("Address").getAsString(), text(dialog.getWindow().getDecorView(), R.id.order_address));
        dialog.findViewById(R.id.qd_Countdown).performClick();
        waitForToast("抢单成功,请到待完成里查看");
        assertFalse(dialog.isShowing());
        // A successful grab makes worker 1 the order's receiver with OrderStatus 1, and sets the
        // worker's Status to 2.
        assertEquals(1, standIn.order(102).get("Receiver").getAsInt());
        assertEquals(1, standIn.order(102).get("OrderStatus").getAsInt());
        assertEquals(2, standIn.worker(1).get("Status").getAsInt());

        assertEquals("听单", text(page, R.id.watingForOrder));
        // Once the local status is 2, tapping listen is refused and standIn's Status stays 2.
        waitUntil(() -> SharedPreferencesUtils.getStatus(page.getContext()) == 2);
        page.findViewById(R.id.watingForOrder).performClick();
        waitForToast("您需要先完成待完成订单才能再接单");
        assertEquals(2, standIn.worker(1).get("Status").getAsInt());
    }

    @Test
    public void noNearbyOrderShowsNoDialog() {
        // Worker 2 takes orders 101 to 104, leaving worker 1 no nearby order.
        for (int order = 101; order <= 104; order++) {
            grab(2, order);
        }
        signIn(PHONE, PASSWORD);
        View page = realtime(home().get());
        page.findViewById(R.id.watingForOrder).performClick();
        waitUntil(() -> text(page, R.id.watingForOrder).equals("听单中"));
        // Waiting for the app's "OrderNearby result" log line ensures the missing dialog is
        // checked after the answer, not before it.
        waitUntil(() -> ShadowLog.getLogsForTag("punch").stream().anyMatch(log -> log.msg.startsWith("OrderNearby result")));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alertPlaysWhileStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Registers a 3000 ms duration for the default notification sound so the shadow player
        // accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer the service creates, so the test can inspect the first.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<MusicService> alert = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        alert.destroy();
        // Destroying the service must release its player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
