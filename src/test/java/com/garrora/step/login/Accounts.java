/*
 * Shared steps for the account tests. freshProcess resets the process-wide state (preferences
 * cache, default EventBus, agreement flag, ANDROID_ID) that a real restart would reset, and each
 * test calls it before building screens. waitFor and toast poll the main looper while the app's
 * background threads reach the server. logIn drives the login screen. post, serverLogin and
 * newAccount call the server directly over OkHttp at MediaUtils.smartUrl, hashing passwords with
 * Md5Util as the app does.
 */
package com.garrora.step.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.garrora.step.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.media.AppPreferences;
import app.media.MediaUtils;
import app.sync.Md5Util;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StepServer;

/** Shared steps of the account tests: a fresh process, waiting for the app's threads, logging in. */
public final class Accounts {
    private Accounts() {
    }

    /** A fresh process state: the server up, no cached preferences, the agreement accepted, a device id. */
    public static void freshProcess() throws Exception {
        TestServer.start();
        // Drops the cached preferences so the next getInstance rereads storage.
        AppPreferences.instance = null;
        // A new process has a new bus: no subscriber left by an earlier test's screens.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before any activity reads it.
        app.getSharedPreferences("stepInfo", Context.MODE_PRIVATE).edit().putBoolean("startProtoFlag", true).commit();
        // A device always has its ANDROID_ID; Robolectric's has none until set.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Runs the main looper until done holds, up to 10 s, while the app's threads work. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit. On timeout it returns silently and leaves the
        // failure to the caller's assertions.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a toast and returns its text (null if none came). */
    public static String toast() throws InterruptedException {
        // The latest toast stays until ShadowToast.reset, so a toast from an earlier step
        // satisfies this at once; callers reset before the step whose toast they want.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the account login screen as its user does; returns the finished screen's controller. */
    public static ActivityController<LoginActivity> logIn(String phone, String password) throws InterruptedException {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.et_account.setText(phone);
        login.et_passWord.setText(password);
        login.checkBox.setChecked(true);
        login.btnLogin.performClick();
        waitFor(login::isFinishing);
        // Cleared so the login's own toasts don't answer a later toast() call.
        ShadowToast.reset();
        return controller.pause().stop().destroy();
    }

    /** A direct call to the server, as another client of the same account would make. */
    public static String post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Fields alternate as name, value; an odd count makes the last name read past the end and
        // throw.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(MediaUtils.smartUrl + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is read inside try-with-resources so the response is closed once the text
            // is taken.
            return response.body().string();
        }
    }

    /** The server's answer to a login with this password (as the app hashes it). */
    public static String serverLogin(String phone, String password) throws Exception {
        // The password goes through the same Md5Util hash the app sends, so the server can compare
        // it with what register or reset stored.
        return post("/login", "user", phone, "pwd", Md5Util.md5(password), "devid", "test");
    }

    /** A new account on the server, registered with an SMS code as the register screen does. */
    public static void newAccount(String phone, String password) throws Exception {
        // A code is requested first so the server holds one that StepServer.smsCode can read back
        // for the registration.
        post("/getSmsCode", "phone", phone, "type", "reg");
        post("/register", "phone", phone, "password", Md5Util.md5(password), "name", "u" + phone,
                "smscode", StepServer.smsCode(phone, "reg"));
    }

    public static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
