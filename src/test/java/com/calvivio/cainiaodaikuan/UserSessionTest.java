/*
 * Checks that the user session is saved to persistent storage: after updateUser, a simulated
 * restart restores token, phone number, nickname and icon, and after clearUser a restart restores
 * nothing. It also checks that the first-run preference reads true until it is written.
 */
package com.calvivio.cainiaodaikuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvivio.cainiaodaikuan.config.UserManager;
import com.utils.module.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    /**
     * Robolectric gives each test a fresh application, so stored preferences start empty.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A new process: the static session is empty and a new holder reads what was saved. */
    private UserManager restart() {
        // token and mobileNo are static, so they must be reset by hand, or a restart would show
        // the old values without reading storage.
        UserManager.token = "";
        UserManager.mobileNo = null;
        // A new holder is used rather than getInstance, so nothing cached in the shared instance
        // is carried over.
        UserManager user = new UserManager();
        user.restoreUser(app);
        return user;
    }

    @Test
    public void savedUserSurvivesRestartAndLogoutForgetsIt() throws Exception {
        // The shared instance is restored before the update so that it starts from what is stored.
        UserManager.getInstance().restoreUser(app);
        // The reply holds the phone number, token, nickname, icon URL and a nested grade object.
        UserManager.getInstance().updateUser(new JSONObject("{\"mobileNo\":\"13812345678\",\"token\":\"tok-1\","
                + "\"nickname\":\"xiaoming\",\"icon\":\"http://127.0.0.1/a.png\",\"gradeObj\":{\"grade\":2}}"));

        UserManager restored = restart();
        assertEquals("tok-1", UserManager.token);
        assertEquals("13812345678", UserManager.mobileNo);
        assertEquals("xiaoming", restored.getNickname());
        assertEquals("http://127.0.0.1/a.png", restored.getIcon());

        restored.clearUser();
        UserManager afterLogout = restart();
        // restart sets the token to "", so this shows that restoring after clearUser found no
        // saved token to replace it.
        assertEquals("", UserManager.token);
        assertNull(afterLogout.getNickname());
    }

    @Test
    public void firstRunFlagReadsTrueUntilWritten() {
        // The key has never been written, so true here is the default that getBoolean returns.
        assertTrue(PreferenceUtils.getBoolean(app, "Open", "isFirstTime"));
        PreferenceUtils.putBoolean(app, "Open", "isFirstTime", false);
        assertFalse(PreferenceUtils.getBoolean(app, "Open", "isFirstTime"));
    }
}
