/*
 * Stores an account name and a token in the private "auth" preferences file under fixed keys; both
 * getters return null until a value is set.
 */
package in.cynezo.sharvani.Wrapper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen Google account name and its OAuth token; both are null when unset.
 */
public class AuthPreferences {

    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private SharedPreferences preferences;

    public AuthPreferences(Context context) {
        preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    public void setUser(String user) {
        // apply changes memory at once and writes to disk in the background, so a get made right
        // after sees the new value.
        preferences.edit().putString(KEY_USER, user).apply();
    }

    public void setToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getUser() {
        return preferences.getString(KEY_USER, null);
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }
}
