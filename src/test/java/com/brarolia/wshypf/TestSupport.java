package com.brarolia.wshypf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.brarolia.wshypf.app.AMTApplication;
import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.rxbus.RxBus;
import com.brarolia.wshypf.utils.SpUtils;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.UserRoutes;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helper: the stub server, main-looper idling, and a logged-in session. */
public final class TestSupport {
    private static StubServer server;
    private static Application application;

    /**
     * The stub server (started once per class loader on a free port); points the app's base URL at it. At the first
     * call of each test (each has its own Application) it drops what earlier tests left in static state: RxBus
     * subscribers (screens never destroyed) and FileProvider's cached roots (an earlier test's data dir).
     */
    public static synchronized StubServer server() {
        try {
            if (RuntimeEnvironment.getApplication() != application) {
                application = RuntimeEnvironment.getApplication();
                resetStatics();
            }
            if (server == null) {
                // Port 0 lets the system pick a free port; the server then lives for the rest of
                // the class loader.
                server = new StubServer().start(0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set on every call, so each test sees the URL even after something else has changed the
        // property.
        System.setProperty(HttpHelper.BASE_URL_PROPERTY, "http://localhost:" + server.getPort() + "/");
        return server;
    }

    private static void resetStatics() throws Exception {
        Field subscribers = RxBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        // The keys are copied to an array because unregister changes the map during the loop.
        for (Object target : ((Map<?, ?>) subscribers.get(RxBus.getDefault())).keySet().toArray()) {
            RxBus.getDefault().unregister(target);
        }
        // Private field, read by reflection; renaming it in the library breaks this reset.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper every 20 ms until {@code cond} holds (true) or {@code ms} pass (false). */
    public static boolean idleUntil(BooleanSupplier cond, long ms) {
        // The deadline uses wall-clock time, since server replies come on real threads.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // The looper is idled before each check, so cond always sees at least one idle pass.
            idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // cond is checked before the deadline, so a success in the last pass still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Whether the latest dialog is a {@code type} shown by {@code activity}: a request an earlier test left
     * running can still answer on the shared main looper and show its dialog on that test's screen.
     */
    public static boolean shows(Activity activity, Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!type.isInstance(dialog)) {
            return false;
        }
        Context context = dialog.getContext(); // the screen, in the dialog's theme wrapper
        // The dialog's context can be wrapped several times (for example by a theme), so wrappers
        // are peeled off until the activity or a plain context is reached.
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** Logs in (creating the user, password "123456", if new) and saves the session as the app's login does. */
    public static Map<String, Object> loginAs(String mobile) {
        Store store = server().store();
        Map<String, Object> user;
        // Locked so the server's request threads do not change the store while the user is looked
        // up or created.
        synchronized (store) {
            try {
                user = store.findUserBy("mobile", mobile);
                if (user == null) {
                    user = UserRoutes.login(store, mobile, "123456");
                } else {
                    store.issueToken(user);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Copied inside the lock, so later changes made by the server do not show in the
            // returned map.
            user = new LinkedHashMap<>(user);
        }
        SpUtils.put("KEY_TOKEN", user.get("token"));
        SpUtils.put("KEY_LOGIN_USERID", user.get("userId"));
        SpUtils.put("KEY_IS_VIP", user.get("is_vip"));
        SpUtils.put("KEY_IS_LOGIN", true);
        // The user map is converted to UserInfo with the same mapper the HTTP layer uses.
        AMTApplication.setUserInfo(HttpHelper.mapper().convertValue(user, UserInfo.class));
        AMTApplication.setLogin(true);
        return user;
    }
}
