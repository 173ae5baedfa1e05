/*
 * Robolectric tests that drive the API layer against a local TestServer. They cover how a request
 * is signed and encrypted, whether answers reach the handler, how an invalid session is handled,
 * offline and connection failures, the task callback order, tasks with no callback, and reuse of
 * the loading dialog. Before each test, setUp starts the server and builds a fresh Activity to use
 * as the context. The shared handler writes each response into the one-element answer array, so a
 * null there means the handler was never called.
 */
package com.brilador.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;

import com.brilador.app.TestServer;
import com.brilador.app.account.PJHLoginActivity;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.DialogHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private Activity activity;
    /**
     * A one-element array lets the anonymous handler store a value that the test methods can read;
     * it stays null until a response is delivered.
     */
    private final String[] answer = new String[1];

    private final ResponseHandler handler = new ResponseHandler() {
        @Override
        public void onResponse(String response) {
            answer[0] = response;
        }
    };

    @Before
    public void setUp() {
        // Every test that sends a request needs the local server running first, so it is started
        // before each test.
        TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the business parameters for an SMS code request with the REGISTER scene, which is
     * also the scene TestServer.code is queried with.
     */
    private static Map<String, String> sms(String phone) {
        Map<String, String> biz = new HashMap<>();
        biz.put("phone", phone);
        biz.put("smsScene", "REGISTER");
        return biz;
    }

    @Test
    public void requestIsSignedEncryptedAndCarriesTheCommonParameters() throws Exception {
        // The token set here is what the request should carry as sessionId.
        ApiConfig.token = "session-1";
        JSONObject biz = new JSONObject();
        biz.put("phone", "13800138000");
        // ApiConfig.appKey is passed as the secret, and the checks below show it serves as both
        // the signing key and the AES key and IV.
        Map<String, String> form = new RequestTask(activity, "2.0", null)
                .buildSignedParams("invest.list", biz, ApiConfig.appKey);

        assertEquals("invest.list", form.get("method"));
        assertEquals(ApiConfig.appCode, form.get("appKey"));
        assertEquals("2.0", form.get("v"));
        assertEquals("json", form.get("format"));
        assertEquals("cn", form.get("locale"));
        assertEquals("session-1", form.get("sessionId"));
        assertNotNull(form.get("timestamp"));
        assertNotNull(form.get("channel"));

        // Rebuilds the signature by sorting every key except sign, appending each key followed by
        // its value, and wrapping the result in appKey on both sides; for a=1 and b=2 the text is
        // appKey + "a1b2" + appKey.
        List<String> keys = new ArrayList<>(form.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder(ApiConfig.appKey);
        for (String k : keys) {
            text.append(k).append(form.get(k));
        }
        text.append(ApiConfig.appKey);
        // Each digest byte becomes two uppercase hex digits, so the 20-byte SHA-1 digest gives 40
        // characters.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), form.get("sign"));

        // The same key bytes serve as the key and as the IV, so their length has to be a valid AES
        // size for init to succeed.
        byte[] key = ApiConfig.appKey.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // bizContent is Base64 without padding. Once decrypted, it holds the caller's phone plus a
        // deviceType of android that the request builder adds.
        JSONObject content = new JSONObject(new String(cipher.doFinal(
                Base64.decode(form.get("bizContent"), Base64.NO_PADDING)), "UTF-8"));
        assertEquals("13800138000", content.getString("phone"));
        assertEquals("android", content.getString("deviceType"));
    }

    @Test
    public void answerReachesTheHandlerAndErrorsShowTheirMessage() {
        // await polls until the handler has stored the body. Quoted "0000" matches a JSON string
        // value in the answer.
        ApiClient.sendSmsCode(activity, ApiConfig.apiBaseUrl, sms("13800138000"), handler);
        assertTrue(TestServer.await(() -> answer[0] != null));
        assertTrue(answer[0].contains("\"0000\""));
        assertNotNull(TestServer.code("13800138000", "REGISTER"));

        // Without smsScene, the error text is expected to appear as a toast.
        Map<String, String> noScene = new HashMap<>();
        noScene.put("phone", "13800138000");
        ApiClient.sendSmsCode(activity, ApiConfig.apiBaseUrl, noScene, handler);
        assertTrue(TestServer.await(() -> ShadowToast.showedToast("短信场景不能为空")));
    }

    @Test
    public void invalidSessionClearsItAndOpensLogin() {
        // The stale id is placed in both the preferences and ApiConfig.token, so the request
        // carries a session the server rejects.
        AppPreferences.getInstance(activity).setSessionId("stale");
        ApiConfig.token = "stale";
        ApiClient.getUserInfo(activity, ApiConfig.apiBaseUrl, new HashMap<String, String>(), handler);
        assertTrue(TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(PJHLoginActivity.class.getName(), login.getComponent().getClassName());
        // A default of 0 would mean the type extra is missing; the login screen is expected to
        // receive 1.
        assertEquals(1, login.getIntExtra("type", 0));
        assertEquals("", AppPreferences.getInstance(activity).getSessionId());
        // Any broadcast with the home action makes the flag true, and |= keeps it true after it is
        // first seen.
        boolean home = false;
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            home |= "com.pjh.app.home".equals(sent.getAction());
        }
        assertTrue(home);
        assertNull(answer[0]);
    }

    @Test
    public void offlineShowsMessageAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ApiClient.sendSmsCode(activity, ApiConfig.apiBaseUrl, sms("13900139000"), handler);
        // Nothing is awaited here, so the main looper is idled to run the posted toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        // Each test uses its own phone number, so a null code shows that this request never
        // reached the server.
        assertNull(TestServer.code("13900139000", "REGISTER"));
        assertNull(answer[0]);
    }

    @Test
    public void unreachableServerShowsTimeout() {
        // Nothing listens on port 1 of the loopback address, so the connection is refused, and the
        // user sees the timeout message.
        ApiClient.sendSmsCode(activity, "http://127.0.0.1:1/api", sms("13700137000"), handler);
        assertTrue(TestServer.await(() -> ShadowToast.showedToast("网络请求超时")));
        assertNull(answer[0]);
    }

    @Test
    public void connectFailureEndsTheTaskOnceOnTheMainThreadAsATimeout() {
        // The list is synchronized because callbacks could run on a worker thread. record tags any
        // call made off the main thread, so such a call fails the equality check.
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        RequestTask task = new RequestTask(activity, "1.0", new RequestTask.RequestCallback() {
            private void record(String call) {
                calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                record("success");
            }

            @Override
            public void onTimeout(ConnectException exception) {
                record("timeout");
            }

            @Override
            public void onFinish() {
                record("finish");
            }

            @Override
            public Map<String, String> getParams() {
                return sms("13600136000");
            }
        });
        // The arguments are the base URL, the method name and the signing key, in that order.
        task.execute("http://127.0.0.1:1/api", "sms.sendSmsCode", ApiConfig.appKey);
        assertTrue(TestServer.await(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        // Both callbacks must run exactly once on the main thread, with finish before timeout, and
        // success must not run at all.
        assertEquals(Arrays.asList("finish", "timeout"), calls);
    }

    @Test
    public void taskWithoutCallbackStillSendsItsRequest() throws Exception {
        // With a null callback, get still returns the body, waiting at most ten seconds.
        String body = new RequestTask(activity, "1.0", null)
                .execute(ApiConfig.apiBaseUrl, "home.page", ApiConfig.appKey).get(10, TimeUnit.SECONDS);
        assertTrue(body.contains("\"0000\""));
    }

    @Test
    public void loadingDialogLeftOnAFinishedScreenIsNotReused() {
        // The dialog is shown on an activity that is then finished. Showing it again on a new
        // activity must give a different dialog that is visible.
        DialogHelper.show(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        activity.finish();
        DialogHelper.show(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
