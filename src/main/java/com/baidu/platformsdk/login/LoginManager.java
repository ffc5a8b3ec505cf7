/*
 * Sends each login request to AccountServer on a pool thread and hands the answer back on the main
 * thread. The public login methods differ only in the request they wrap and in whether the result
 * is marked as a guest. run executes the request and posts the answer. deliver then parses the
 * JSON, sets the current account on code 0, and calls the callback. The returned LoginTask lets a
 * caller drop a pending answer. checkBeforeLogin stands apart and only tests the started flag set
 * by BDGameSDK.init.
 */
package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platform.PlatformManager;
import com.baidu.platform.util.PreferenceStore;
import com.baidu.platform.util.ThreadUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.session.LoginPro;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

import accountserver.AccountServer;

/**
 * Logs in through the sign-in service. The work runs off the main thread; every callback comes
 * back on it. A successful login becomes the current account.
 */
public class LoginManager {
    /**
     * Preference key of the map that holds this device's generated id.
     */
    private static final String DEVICE_KEY = "bdp_device";

    /**
     * Checks that a login may start: the SDK must have been started.
     */
    public static void checkBeforeLogin(final Context context, final LoginListener listener) {
        // Posted even when the caller is already on the main thread, so the listener always runs
        // after checkBeforeLogin returns.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlatformManager.getInstance().isInitialized()) {
                    listener.onSuccess(context);
                } else {
                    listener.onFailure(context, -1, "SDK not initialized");
                }
            }
        });
    }

    public static LoginTask loginWithSapi(Context context, final String userName, final String bduss,
            final String uid, ICallback<Object> callback) {
        return run(context, false, callback, new Request() {
            @Override
            public String send() {
                return AccountServer.login(userName, bduss, uid);
            }
        });
    }

    public static LoginTask loginGuest(final Context context, ICallback<Object> callback) {
        // Read on the calling thread before the request is sent, so the id is created and stored
        // there, not on the pool thread.
        final String deviceId = getDeviceId(context);
        // true marks the account built from this answer as a guest.
        return run(context, true, callback, new Request() {
            @Override
            public String send() {
                return AccountServer.loginGuest(deviceId);
            }
        });
    }

    public static LoginTask autoLogin(Context context, final String token, LoginType type,
            ICallback<Object> callback) {
        return run(context, false, callback, new Request() {
            @Override
            public String send() {
                return AccountServer.autoLogin(token);
            }
        });
    }

    /**
     * A guest logs in again without a token, as the guest of this device.
     */
    public static LoginTask autoLoginGuest(Context context, String token, LoginType type,
            ICallback<Object> callback) {
        return loginGuest(context, callback);
    }

    private static String getDeviceId(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        Map<String, String> map = store.getMap(DEVICE_KEY);
        // The first call on a device stores a random UUID; later calls return that same id until
        // the preference is cleared.
        if (map.get("id") == null) {
            map.put("id", UUID.randomUUID().toString());
            store.putMap(DEVICE_KEY, map);
        }
        return map.get("id");
    }

    private interface Request {
        String send();
    }

    private static LoginTask run(final Context context, final boolean guest,
            final ICallback<Object> callback, final Request request) {
        final LoginTask task = new LoginTask();
        AsyncTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // A blocking call to the sign-in service, so it runs on the executor thread rather
                // than the main one.
                final String answer = request.send();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A task cancelled before this runs on the main thread gets no callback at
                        // all.
                        if (!task.isCancelled()) {
                            deliver(context, guest, answer, callback);
                        }
                    }
                });
            }
        });
        return task;
    }

    private static void deliver(Context context, boolean guest, String answer,
            ICallback<Object> callback) {
        try {
            JSONObject json = new JSONObject(answer);
            // The answer must be an object with code and msg, plus uid, name and token when code
            // is 0. For example, {"code":0,"msg":"","uid":"7","name":"a","token":"t"} yields an
            // account with uid 7.
            int code = json.getInt("code");
            LoginAccount account = null;
            if (code == 0) {
                account = new LoginAccount(json.getString("uid"), json.getString("name"),
                        json.getString("token"), LoginType.BAIDU, guest);
                // The current account is set before the callback runs, so a caller reading
                // BDGameSDK.getLoginUid inside the callback already sees the new uid.
                LoginPro.getInstance().setCurrentAccount(context, account);
            }
            // A nonzero code passes on the service's message with null content and leaves the
            // current account as it was.
            callback.onCallback(code, json.getString("msg"), account);
        } catch (JSONException e) {
            // An answer that is not JSON, or that lacks a field read here, reports -1 with the
            // parser's message. If only msg was missing on a code-0 answer, the current account
            // has already been set by then.
            callback.onCallback(-1, e.getMessage(), null);
        }
    }
}
