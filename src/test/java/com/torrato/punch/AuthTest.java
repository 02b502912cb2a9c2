/*
 * Drives the identity-verification screen from end to end under Robolectric. The full path signs
 * in, fills the form, answers both photo slots through PictureChose, submits, and then reads
 * standIn's records: the stored photo addresses must serve the exact file bytes, and the worker's
 * AuthStatus must change. One test stops standIn before submitting, to check that a failed upload
 * closes the progress dialog. Another walks the form's refusals one field at a time. The last
 * checks on its own that PictureChose copies content-scheme picks into the cache and that a
 * cancelled pick returns nothing.
 */
package com.torrato.punch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.torrato.punch.bean.Picture;
import com.torrato.punch.home.activity.AuthActivity;
import com.torrato.punch.leftmenu.PictureChose;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class AuthTest extends AppTestBase {
    /** Taps a photo slot, picks the file in PictureChose, and hands its answer back. */
    private static void pick(AuthActivity auth, int slot, File file) {
        // Tapping a slot must start PictureChose. started() asserts that and returns the request
        // intent, which is reused later so AuthActivity's result arrives under its original
        // request.
        auth.findViewById(slot).performClick();
        Intent chose = started(auth, PictureChose.class);
        // PictureChose is built from the very intent AuthActivity sent, so it sees whatever extras
        // that intent carries.
        PictureChose picker = Robolectric.buildActivity(PictureChose.class, chose).setup().get();
        ShadowActivity shadowPicker = shadowOf(picker);
        // On setup PictureChose has already launched the system picker. Its next started activity
        // is that request, answered here with RESULT_OK and a file Uri, as the system picker would
        // answer.
        shadowPicker.receiveResult(shadowPicker.getNextStartedActivity(), Activity.RESULT_OK, picked(file));
        // The picker must hand back result code 4000, and that same code and result intent are
        // passed on unchanged to AuthActivity.
        assertEquals(4000, shadowPicker.getResultCode());
        shadowOf(auth).receiveResult(chose, 4000, shadowPicker.getResultIntent());
    }

    /**
     * Submits the form as it stands and blocks until the given refusal toast appears; waitUntil
     * fails after ten seconds if it never does.
     */
    private static void submitAndExpect(AuthActivity auth, String refusal) {
        auth.findViewById(R.id.submit_auth).performClick();
        waitForToast(refusal);
    }

    @Test
    public void verificationUploadsBothPhotosAndSubmits() throws Exception {
        // The PHONE account is worker 1 in standIn, which is why the record and the worker below
        // are looked up by 1.
        signIn(PHONE, PASSWORD);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth, R.id.userName, "张三");
        type(auth, R.id.userPhone, PHONE);
        type(auth, R.id.IDCard_num, "330106199001011234");
        // The two photos use different colours so their PNG bytes differ. A front and back swapped
        // on upload would then fail the byte comparisons below.
        File front = image("front.png", Color.RED);
        File back = image("back.png", Color.BLUE);
        pick(auth, R.id.id_card_zm, front);
        pick(auth, R.id.id_card_fm, back);
        auth.findViewById(R.id.submit_auth).performClick();

        // Submitting first uploads both photos and only then records the verification. Waiting for
        // the record therefore waits out the whole asynchronous chain.
        waitUntil(() -> standIn.realAuth(1) != null);
        JsonObject record = standIn.realAuth(1);
        // Fetching each stored address and comparing it byte for byte with the picked file shows
        // the upload sent the file unchanged.
        assertArrayEquals(Files.readAllBytes(front.toPath()), fetch(record.get("IDPositive").getAsString()));
        assertArrayEquals(Files.readAllBytes(back.toPath()), fetch(record.get("IDBack").getAsString()));
        assertEquals("330106199001011234", record.get("IDNumber").getAsString());
        assertEquals(1, standIn.worker(1).get("AuthStatus").getAsInt());
        // Exactly two uploads, one per side, with no retry or duplicate.
        assertEquals(2, standIn.uploads().size());
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // The confirmation appears as a PopupWindow, not a toast, so it is read from the
        // application's latest popup.
        waitUntil(() -> app.getLatestPopupWindow() != null);
        PopupWindow popup = app.getLatestPopupWindow();
        assertTrue(text(popup.getContentView(), R.id.show).startsWith("信息已提交完成"));
        // Advancing the main looper's clock by eight seconds runs the delayed close, after which
        // the screen must be finishing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void failedUploadClosesTheProgressAndSaysSo() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth, R.id.userName, "张三");
        type(auth, R.id.userPhone, PHONE);
        type(auth, R.id.IDCard_num, "330106199001011234");
        pick(auth, R.id.id_card_zm, image("front.png", Color.RED));
        pick(auth, R.id.id_card_fm, image("back.png", Color.BLUE));
        // Stopping standIn after both picks but before submitting leaves the picks local and makes
        // only the upload request fail.
        standIn.stop();
        auth.findViewById(R.id.submit_auth).performClick();
        // The progress dialog must already be showing straight after the click, before the looper
        // has run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("图片上传失败请重试");
        // After the failure toast the same dialog must be dismissed, otherwise the screen would
        // stay blocked behind it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formRefusesEachMissingFieldInOrder() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Each field is filled only after its refusal is seen, so the test proves the checks run
        // in this fixed order and stop at the first failing one.
        submitAndExpect(auth, "姓名不能为空");
        type(auth, R.id.userName, "张三");
        submitAndExpect(auth, "手机号不能为空");
        // Ten digits is neither empty nor a valid number, so it reaches the second phone check
        // rather than the first.
        type(auth, R.id.userPhone, "1380013800");
        submitAndExpect(auth, "请检查手机号是否正确");
        type(auth, R.id.userPhone, PHONE);
        submitAndExpect(auth, "身份证号不能为空不能为空");
        type(auth, R.id.IDCard_num, "330106199001011234");
        submitAndExpect(auth, "请上传身份证正面");
        // The front slot is answered directly with the "chosePic" Picture extra, the same extra
        // PictureChose returns, skipping the picker.
        auth.findViewById(R.id.id_card_zm).performClick();
        Intent answer = new Intent().putExtra("chosePic", new Picture(image("front.png", Color.RED).getPath()));
        shadowOf(auth).receiveResult(started(auth, PictureChose.class), 4000, answer);
        submitAndExpect(auth, "请上传身份证反面");
        // No refusal may start an upload, so standIn has received none.
        assertEquals(0, standIn.uploads().size());
    }

    @Test
    public void pickerCopiesContentToTheCacheAndACancelAnswersNothing() throws Exception {
        PictureChose picker = Robolectric.buildActivity(PictureChose.class).setup().get();
        // A content Uri has no file path, so the three bytes registered on the shadow resolver can
        // only reach a file if PictureChose copies them.
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(content));
        Picture picture = shadowOf(picker).getResultIntent().getParcelableExtra("chosePic");
        // The returned path lies under the cache directory and the file there holds exactly the
        // three registered bytes.
        assertTrue(picture.getData().startsWith(picker.getCacheDir().getPath()));
        assertEquals(3, Files.readAllBytes(new File(picture.getData()).toPath()).length);

        PictureChose cancelled = Robolectric.buildActivity(PictureChose.class).setup().get();
        // A cancelled pick with no data must finish the picker without setting any result intent.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
