package com.baidu.platformsdk.account.cache;

import android.content.Context;

import com.baidu.platform.util.PreferenceStore;
import com.baidu.platformsdk.login.LoginAccount;
import com.baidu.platformsdk.login.LoginType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account remembered from the last login, kept for the next start.
 */
public class CachedAccount extends LoginAccount {
    private static final String KEY = "bdp_cached_account";

    private CachedAccount(Map<String, String> map) {
        super(map.get("uid"), map.get("name"), map.get("token"), LoginType.BAIDU,
                "1".equals(map.get("guest")));
    }

    /**
     * The remembered account, or null when nobody is remembered.
     */
    public static CachedAccount load(Context context) {
        Map<String, String> map = PreferenceStore.getInstance(context).getMap(KEY);
        return map.get("uid") == null ? null : new CachedAccount(map);
    }

    /**
     * Remembers the account; null forgets the one remembered.
     */
    public static void save(Context context, LoginAccount account) {
        if (account == null) {
            PreferenceStore.getInstance(context).remove(KEY);
            return;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("uid", account.getUid());
        map.put("name", account.getUserName());
        map.put("token", account.getLoginToken());
        map.put("guest", account.isGuest() ? "1" : "0");
        PreferenceStore.getInstance(context).putMap(KEY, map);
    }
}
