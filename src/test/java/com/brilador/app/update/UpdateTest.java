/*
 * Robolectric tests for the app-update and H5 package-update flows. setUp keeps the ApiServer
 * returned by TestServer.start, and each test sets the versions it advertises (appVersion,
 * minAppVersion, h5Version, h5Online) before it launches MainActivity. The update dialog is found
 * by scanning the dialogs Robolectric records as shown. Services the app starts are captured by
 * the shadow application, then built and driven by hand. AppPreferences carries state from one
 * launch to the next within a test: the declined app version, the installed H5 version and the
 * downloadComplete flag.
 */
package com.brilador.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brilador.app.AppConfig;
import com.brilador.app.MainActivity;
import com.brilador.app.StartActivity;
import com.brilador.app.TestServer;
import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import server.ApiServer;

/** The app and H5 updates. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The Robolectric application, used for preferences, system services, the files directory and
     * the services the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;
    /**
     * The server for this test; its public version fields decide what the app is offered on its
     * next launch.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        prefs = AppPreferences.getInstance(app);
    }

    /**
     * Returns the first UpdateDialog that is still showing among all dialogs shown in this test,
     * or null. The isShowing check skips a dialog that was already dismissed.
     */
    private static UpdateDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return (UpdateDialog) dialog;
            }
        }
        return null;
    }

    /** Starts the app on the given network type and waits for the update dialog. */
    private MainActivity updateOfferedOn(int networkType) {
        // Marks a connected network of the given type as active, so the update flow sees either
        // Wi-Fi or mobile data when the user accepts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestServer.await(() -> updateDialog() != null));
        return main;
    }

    @Test
    public void optionalVersionShowsTheDialogAndDecliningIsRemembered() {
        // Only the latest version is raised here, so the update is optional.
        server.appVersion = "1.1.0";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestServer.await(() -> updateDialog() != null));
        UpdateDialog dialog = updateDialog();
        assertEquals(server.appDescription, dialog.contentText.getText().toString());
        // Declining stores the offered version under "appVersion", which is how the next launch
        // knows not to ask again.
        dialog.cancelButton.performClick();
        assertEquals("1.1.0", prefs.getString("appVersion", ""));

        // The next launch asks no more, and goes on to the H5 check.
        server.h5Version = "101";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestServer.await(() -> shadowOf(app).peekNextStartedService() != null));
        assertNull(updateDialog());
    }

    @Test
    public void newerH5PackageIsInstalledOnlyWhenItsMd5MatchesAndCustomHostsStay() throws Exception {
        server.h5Version = "101";
        server.h5Online = "1";
        // The custom environment is selected before launch; the two assertions below check that
        // the update check left the test server's API and H5 hosts in place.
        AppConfig.getInstance().setEnv("custome");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestServer.await(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(TestServer.url() + "/api", ApiConfig.apiBaseUrl);
        assertEquals(TestServer.url() + "/h5", ApiConfig.baseUrl);

        Intent download = shadowOf(app).getNextStartedService();
        // The download service is built from the captured intent, and onHandleIntent is called
        // directly on the test thread; idle then runs what it posted to the main looper.
        DownLoadService service = Robolectric.buildIntentService(DownLoadService.class, download).create().get();
        // A copy of the intent with a wrong md5 is handled first: nothing is unpacked and the
        // stored H5 version stays 100.
        service.onHandleIntent(new Intent(download).putExtra("md5", "0123456789abcdef0123456789abcdef"));
        shadowOf(Looper.getMainLooper()).idle();
        File page = new File(app.getFilesDir(), "client/index.html");
        assertFalse(page.exists());
        assertEquals("100", prefs.getH5version());

        // The intent as the app built it installs version 101, and the unpacked page carries that
        // version's text.
        service.onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101", prefs.getH5version());
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("H5 101"));
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndDeletesOneThatIsNoMatchingApk() {
        server.appVersion = "2.0.0";
        // Setting the minimum equal to the latest version makes the update forced: the cancel
        // button is labelled as leaving the app, and accepting finishes MainActivity.
        server.minAppVersion = "2.0.0";
        MainActivity main = updateOfferedOn(ConnectivityManager.TYPE_WIFI);
        assertEquals("退出应用", updateDialog().cancelButton.getText().toString());
        updateDialog().okButton.performClick();
        assertTrue(main.isFinishing());

        Intent apk = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), apk.getComponent().getClassName());
        // Starts UpdateService with flags 0 and start id 1. What the server sends is not a
        // matching APK, so the download ends in the failure notification with id 3.
        Robolectric.buildService(UpdateService.class, apk).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestServer.await(() -> {
            Notification n = shadowOf(nm).getNotification(3);
            return n != null && "下载失败，点击取消".equals(shadowOf(n).getContentText().toString());
        }));
        File dir = new File(UpdateFileUtils.getCachePath(app), "brilador");
        // After the failure the download folder under the cache holds no file, so the mismatched
        // APK was deleted.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheWarning() {
        server.appVersion = "1.1.0";
        updateOfferedOn(ConnectivityManager.TYPE_MOBILE);
        // On mobile data, accepting the update shows a warning first and starts no service until
        // that warning is confirmed.
        updateDialog().okButton.performClick();
        assertNull(shadowOf(app).peekNextStartedService());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the warning starts UpdateService.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOnMobileDataLeavesTheAppWhenTheDownloadIsCancelled() {
        server.appVersion = "2.0.0";
        server.minAppVersion = "2.0.0";
        MainActivity main = updateOfferedOn(ConnectivityManager.TYPE_MOBILE);
        updateDialog().okButton.performClick();
        // Cancelling the mobile-data warning during a forced update finishes MainActivity and
        // starts no download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void aPackageThatFailsToUnpackIsNotTakenAsInstalled() throws Exception {
        // Writes the first half of the bundled client.zip as the downloaded package and marks the
        // download complete, so installDownloadedPackage tries to unpack a cut-off archive.
        byte[] zip = Files.readAllBytes(new File("src/main/assets/client.zip").toPath());
        Files.write(new File(app.getFilesDir(), "client.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        prefs.putInt("downloadComplete", 1);
        try {
            UpdateZipUtils.installDownloadedPackage(app);
            fail("a cut-off package unpacked");
        } catch (IOException expected) {
        }
        // After the IOException the flag is still 1, so the failed unpack was not taken as a
        // finished install.
        assertEquals(1, prefs.getInt("downloadComplete", 0));
    }

    @Test
    public void aFileMadeWithItsFoldersGivesItsPath() {
        // None of the folders under the cache directory exist yet; the call creates them and the
        // file, and returns the file's absolute path.
        File file = new File(app.getCacheDir(), "new/folder/file.txt");
        assertEquals(file.getAbsolutePath(), UpdateFileUtils.createFileWithParents(file));
        assertTrue(file.isFile());
    }

    @Test
    public void firstLaunchUnpacksTheBundledPackage() {
        // On a first launch StartActivity unpacks the bundled package; the three-second idle lets
        // its delayed work run. Afterwards index.html exists and h5version is recorded as 100.
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(new File(app.getFilesDir(), "client/index.html").isFile());
        assertEquals("100", prefs.getString("h5version", null));
    }
}
