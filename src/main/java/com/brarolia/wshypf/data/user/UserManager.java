package com.brarolia.wshypf.data.user;

import android.text.TextUtils;

import com.brarolia.wshypf.bean.UserInfo;
import com.brarolia.wshypf.http.HttpHelper;
import com.brarolia.wshypf.utils.SpUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device (each with its last session), newest first, kept as JSON in
 * the app's preferences.
 */
public class UserManager {

    private static final String KEY = "KEY_SAVED_ACCOUNTS";
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /** Adds the account, or replaces the saved one with the same user id. */
    public synchronized void save(UserInfo user) {
        // The user id is the key, so accounts without one are not saved.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return;
        }
        List<UserInfo> all = getAll();
        // Walks backwards so that removing an entry does not skip the next one. Every entry with
        // this id goes.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(all.get(i).getUserId(), user.getUserId())) {
                all.remove(i);
            }
        }
        // The newest account goes to index 0.
        all.add(0, user);
        write(all);
    }

    public synchronized List<UserInfo> getAll() {
        String json = SpUtils.get(KEY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Unreadable JSON gives an empty list. The next save() then overwrites it with
                // only the new account.
                return HttpHelper.mapper().readValue(json, new TypeReference<ArrayList<UserInfo>>() {
                });
            } catch (Exception ignored) {
            }
        }
        return new ArrayList<>();
    }

    /** The saved account with this id, as a list of none or one. */
    public synchronized List<UserInfo> queryByUserId(String userId) {
        List<UserInfo> found = new ArrayList<>();
        for (UserInfo u : getAll()) {
            if (TextUtils.equals(u.getUserId(), userId)) {
                found.add(u);
            }
        }
        return found;
    }

    public synchronized void delete(String userId) {
        List<UserInfo> all = getAll();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(all.get(i).getUserId(), userId)) {
                all.remove(i);
            }
        }
        // Written back even when nothing matched.
        write(all);
    }

    private void write(List<UserInfo> all) {
        try {
            // If serialising fails, the previous value stays stored.
            SpUtils.put(KEY, HttpHelper.mapper().writeValueAsString(all));
        } catch (Exception ignored) {
        }
    }
}
