/*
 * Walks the enterprise verification: step one's form with the address picker and three photo slots
 * fed from a simulated camera or album, step two's bank form and the success screen, plus refused
 * photos, refilling a rejected profile, the picker's data and the ID-number keyboard. The class
 * runs with native graphics, so bitmaps are really drawn, encoded and decoded. setUp logs a user
 * in and mounts external storage; stepOne waits until AddressDataLoader has its provinces. Results
 * are read from the server's User record (enterprise, bank, isReal) and its uploads map.
 */
package com.brilador.app.account.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilador.app.R;
import com.brilador.app.TestServer;
import com.brilador.app.account.authentication.address.view.AddressDataLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import server.ServerState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterpriseAuthenticationTest {

    private static final String PHONE = "13800138000";
    private static final String ENTERPRISE = "星河贸易有限公司";
    /**
     * The server's own record of the user; the tests read what the app sent from it and write
     * profile data into it before a screen loads.
     */
    private ServerState.User user;

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.loggedIn(PHONE, "abc12345");
        user = TestServer.user(PHONE);
        // Reported as mounted so the screens' work on external storage goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        // The photo pickers' intents are on the list too: wait for the screen's own.
        assertTrue(TestServer.await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Implicit intents such as the camera's have no component, hence the null check before
            // comparing class names.
            return next != null && next.getComponent() != null
                    && screen.getName().equals(next.getComponent().getClassName());
        }));
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    private static EnterpriseOneActivity stepOne() {
        EnterpriseOneActivity a = open(EnterpriseOneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnterpriseOneActivity.class));
        // The picker needs the province list loaded before pickAddress can scroll it.
        assertTrue(TestServer.await(() -> AddressDataLoader.getInstance().getProvinces() != null));
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the address picker, drags the province and city wheels down the list by whole items, confirms. */
    private static String pickAddress(Activity a, int rowId, int textId, int provinceSteps, int citySteps) {
        a.findViewById(rowId).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        drag(popup.findViewById(R.id.id_province), provinceSteps);
        drag(popup.findViewById(R.id.id_city), citySteps);
        popup.findViewById(R.id.address_confirm).performClick();
        return text(a, textId);
    }

    private static void drag(View wheel, int items) {
        // One item is taken as 40 dp, truncated to whole pixels: at density 1.5 a step is 60 px.
        // Moving the finger up by items * step scrolls forward that many items; a negative count
        // scrolls back.
        float step = (int) (40 * wheel.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 - items * step, 0));
    }

    /** Taps a photo slot and picks the camera or the album in the bottom dialog; returns the request it makes. */
    private static ShadowActivity.IntentForResult pick(EnterpriseOneActivity a, int slotId, boolean camera) {
        a.findViewById(slotId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(camera ? R.id.icon_photograph_layout : R.id.icon_native_layout).performClick();
        // Takes the request off the list, so the next pick sees its own.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, request.intent.getAction());
        return request;
    }

    /**
     * Taps a photo slot, picks "album" in the bottom dialog and returns a PNG file as the album's result, or
     * picks the camera and writes a JPEG to the place the camera is given.
     */
    private static void uploadPhoto(EnterpriseOneActivity a, int slotId, int color, boolean camera) throws Exception {
        ShadowActivity.IntentForResult request = pick(a, slotId, camera);

        // Named by colour so each slot gets its own album file.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File png = new File(a.getCacheDir(), "photo" + color + ".png");
        // The camera writes to the Uri given in its EXTRA_OUTPUT and returns no data; the album
        // returns the file's Uri as data.
        Uri photo = camera ? request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.fromFile(png);
        try (OutputStream out = a.getContentResolver().openOutputStream(photo)) {
            bitmap.compress(camera ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(photo));
        ImageView slot = a.findViewById(slotId);
        // The slot holds a BitmapDrawable only once the photo has been decoded, which is the
        // wait's signal that its upload has run.
        assertTrue(TestServer.await(() -> slot.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void stepOneWithPhotosThenBankAccountEndsOnSuccessScreen() throws Exception {
        EnterpriseOneActivity one = stepOne();
        type(one, R.id.edit_contact_name, "张三");
        assertEquals("北京市 北京市", pickAddress(one, R.id.rv_enterpirse_useraddress, R.id.tv_enterpirse_useraddress, 0, 0));
        type(one, R.id.edit_enterprise_name, ENTERPRISE);
        type(one, R.id.edit_business_license, "91110105MA00ABCD1X");
        type(one, R.id.edit_legal_person_name, "李四");
        type(one, R.id.edit_legal_person_idcard, "11010519491231002X");
        uploadPhoto(one, R.id.img_bussiness_lisence, Color.RED, true);
        uploadPhoto(one, R.id.img_person_photos_idcard_pros, Color.GREEN, false);
        uploadPhoto(one, R.id.img_person_photos_idcard_cons, Color.BLUE, false);
        // One upload for each of the three slots.
        assertEquals(3, TestServer.state().uploads.size());
        // the identity photos are not left on shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "pjh_card_icon.png").exists());
        assertTrue(one.findViewById(R.id.btn_enterprise_athuation_next).isEnabled());

        one.findViewById(R.id.btn_enterprise_athuation_next).performClick();
        EnterpriseTwoActivity two = openNext(one, EnterpriseTwoActivity.class);
        assertEquals("11010519491231002X", user.enterprise.get("legalPersonIDCard"));
        assertEquals("北京市 北京市", user.enterprise.get("userAddress"));
        String licenceUrl = user.enterprise.get("businessLicenseURL");
        // The licence URL's last path segment is a key of the uploads map, so the submitted URL
        // points at a file the app uploaded.
        assertTrue(TestServer.state().uploads.containsKey(licenceUrl.substring(licenceUrl.lastIndexOf('/') + 1)));

        assertEquals(ENTERPRISE, text(two, R.id.tv_account_name));
        type(two, R.id.edit_bank_accout_number, "6222020200112233445");
        type(two, R.id.edit_bankdeposit, "中国工商银行股份有限公司");
        type(two, R.id.edit_openingbankNumber, "102100099996");
        ((CheckBox) two.findViewById(R.id.tv_ticketd)).setChecked(true);
        // The submit button stays off until every field is filled, the terms box alone is not
        // enough.
        assertFalse(two.findViewById(R.id.btn_submit_audit).isEnabled());
        type(two, R.id.edit_subbranch_name, "北京朝阳支行");
        assertTrue(two.findViewById(R.id.btn_submit_audit).isEnabled());
        two.findViewById(R.id.btn_submit_audit).performClick();

        EnterpriseAthuaSucessActivity done = openNext(two, EnterpriseAthuaSucessActivity.class);
        // Submitting sets isReal to 1 and stores the bank fields, and both step screens are
        // finished.
        assertEquals(1, user.isReal);
        assertEquals("中国工商银行股份有限公司", user.bank.get("openingBank"));
        assertEquals("北京朝阳支行", user.bank.get("bankBranch"));
        assertTrue(one.isFinishing());
        assertTrue(two.isFinishing());

        done.findViewById(R.id.btn_enter_my_mainpage).performClick();
        assertEquals("com.pjh.app.refresh.accout",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(done.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeUsedIsRefusedAndFreesTheScreen() throws Exception {
        EnterpriseOneActivity one = stepOne();
        // an album file that is no image
        ShadowActivity.IntentForResult album = pick(one, R.id.img_person_photos_idcard_pros, false);
        File notes = new File(one.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no image".getBytes());
        shadowOf(one).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The latest dialog after the result is the loading dialog; its hiding shows the screen is
        // free again.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.await(() -> !loading.isShowing()));
        assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());

        // a camera photo kept under a name the screen does not take
        ShadowActivity.IntentForResult camera = pick(one, R.id.img_bussiness_lisence, true);
        ContentValues heic = new ContentValues();
        // The MediaStore row behind the camera's output Uri is given a .heic path, a name the
        // screen refuses, so nothing is uploaded.
        heic.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStorageDirectory(), "IMG_1.heic").getPath());
        one.getContentResolver().update(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), heic, null, null);
        shadowOf(one).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Dialog cameraLoading = ShadowDialog.getLatestDialog();
        assertTrue(TestServer.await(() -> !cameraLoading.isShowing()));
        assertTrue(TestServer.state().uploads.isEmpty());
    }

    @Test
    public void rejectedProfileFillsTheFormAndABadIdNumberIsNotSent() throws Exception {
        // Rejected before (isReal 3): the profile fills the form back in, photos included.
        user.isReal = 3;
        String[][] fields = {{"userName", "张三"}, {"userAddress", "上海市 上海市"}, {"enterpriseName", ENTERPRISE},
                {"businessLicense", "91110105MA00ABCD1X"}, {"legalPersonName", "李四"}, {"legalPersonIDCard", "11010519491231002X"}};
        for (String[] f : fields) {
            user.enterprise.put(f[0], f[1]);
        }
        // Each photo URL points at the server's /files/ path with a one-byte body in uploads, so
        // the screen finds all three photos and enables its next button.
        for (String url : new String[]{"businessLicenseURL", "userIDCardPotosProtsURL", "userIDCardPotosConsURL"}) {
            TestServer.state().uploads.put(url + ".png", new byte[]{1});
            user.enterprise.put(url, TestServer.url() + "/files/" + url + ".png");
        }
        // Carried on as an extra to step two, as checked below.
        user.bank.put("bankAccout", "6222020200112233445");
        EnterpriseOneActivity one = stepOne();
        assertTrue(TestServer.await(() -> text(one, R.id.edit_contact_name).equals("张三")));
        assertEquals("上海市 上海市", text(one, R.id.tv_enterpirse_useraddress));
        assertTrue(one.findViewById(R.id.btn_enterprise_athuation_next).isEnabled());

        // Emptied so any submission from here on shows up as new entries.
        user.enterprise.clear();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The screen rejects this ID number's format, while the one typed below passes.
        type(one, R.id.edit_legal_person_idcard, "110101199003071234");
        one.findViewById(R.id.btn_enterprise_athuation_next).performClick();
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        // No loading dialog was shown, so the refusal happened before any request.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The sleep and one idled pass give a request, if one had started, time to reach the
        // server before the record is checked.
        Thread.sleep(300);
        TestServer.await(() -> true);
        assertTrue(user.enterprise.isEmpty());

        type(one, R.id.edit_legal_person_idcard, "11010519491231002X");
        one.findViewById(R.id.btn_enterprise_athuation_next).performClick();
        assertTrue(TestServer.await(() -> shadowOf(one).peekNextStartedActivity() != null));
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals("6222020200112233445", next.getStringExtra("bankAccout"));
        assertEquals("11010519491231002X", user.enterprise.get("legalPersonIDCard"));
    }

    @Test
    public void pickerShowsTheProvincesOfTheDataFile() {
        EnterpriseOneActivity one = stepOne();
        int row = R.id.rv_enterpirse_useraddress;
        int field = R.id.tv_enterpirse_useraddress;
        assertEquals("北京市 北京市", pickAddress(one, row, field, 0, 0));
        // Each pick starts from where the wheels were left by the one before.
        assertEquals("浙江省 宁波市", pickAddress(one, row, field, 2, 1));
        assertEquals("上海市 上海市", pickAddress(one, row, field, -1, 0));
        assertEquals("广东省 深圳市", pickAddress(one, row, field, 9, 1));
    }

    private static void press(MyKeyboardView keyboard, String label) {
        // The key is found by its label and tapped at its centre, padding added, with DOWN and UP
        // 10 ms apart; an unknown label fails the test.
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (label.equals(String.valueOf(key.label))) {
                long t = SystemClock.uptimeMillis();
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void idKeyboardClearAndCursorKeysEditTheIdField() {
        EnterpriseOneActivity one = stepOne();
        EditText id = one.findViewById(R.id.edit_legal_person_idcard);
        MyKeyboardView keyboard = one.findViewById(R.id.customKeyboard);
        long t = SystemClock.uptimeMillis();
        // Touching the ID field shows the custom keyboard.
        id.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        id.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        // Typing 1, 2, 3 gives "123" with the cursor at 3; the left key moves it to 2; the delete
        // key removes the character before it, leaving "13" with the cursor at 1.
        for (String key : new String[]{"1", "2", "3", "←", "删除"}) {
            press(keyboard, key);
        }
        assertEquals("13", id.getText().toString());
        assertEquals(1, id.getSelectionStart());
        // The right key moves the cursor to 2, the end, so X is appended: "13X".
        press(keyboard, "→");
        press(keyboard, "X");
        assertEquals("13X", id.getText().toString());
        press(keyboard, "清空");
        assertEquals("", id.getText().toString());

        // Back first hides the keyboard and does not finish the screen.
        one.onBackPressed();
        assertEquals(View.GONE, keyboard.getVisibility());
        assertFalse(one.isFinishing());
    }
}
