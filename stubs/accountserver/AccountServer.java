/*
 * Stand-in for the SDK maker's sign-in service, which can't be had here. It answers from its own
 * state: a passport session or a device's guest gets a uid and a new token; an automatic login is
 * accepted only with a token it issued; an account that a run marks banned is refused with 80030.
 */
package accountserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountServer {
    public static final int CODE_BANNED = 80030;

    private static final Map<String, String[]> accountsByToken = new HashMap<String, String[]>();
    private static final Map<String, String> guestUids = new HashMap<String, String>();
    private static final Set<String> banned = new HashSet<String>();

    public static synchronized void setBanned(String userName, boolean isBanned) {
        if (isBanned) {
            banned.add(userName);
        } else {
            banned.remove(userName);
        }
    }

    /**
     * Logs in the holder of a passport session.
     */
    public static synchronized String login(String userName, String bduss, String passportUid) {
        if (bduss == null || bduss.isEmpty()) {
            return answer(1, "passport session missing", null);
        }
        return issue(new String[] {"b" + passportUid, userName});
    }

    /**
     * Logs in the guest of a device: the same device is always the same guest.
     */
    public static synchronized String loginGuest(String deviceId) {
        String uid = guestUids.get(deviceId);
        if (uid == null) {
            uid = "g" + (guestUids.size() + 1);
            guestUids.put(deviceId, uid);
        }
        return issue(new String[] {uid, "guest " + uid});
    }

    /**
     * Logs in again with a token issued earlier; the token is replaced by a new one.
     */
    public static synchronized String autoLogin(String token) {
        String[] account = accountsByToken.remove(token);
        if (account == null) {
            return answer(1, "login expired, please log in again", null);
        }
        return issue(account);
    }

    private static String issue(String[] account) {
        if (banned.contains(account[1])) {
            return answer(CODE_BANNED, "account banned", null);
        }
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        return answer(0, "", new String[] {account[0], account[1], token});
    }

    private static String answer(int code, String msg, String[] account) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("msg", msg);
            if (account != null) {
                json.put("uid", account[0]).put("name", account[1]).put("token", account[2]);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
