/*
 * Stand-in for the Bmob SDK's BmobUser (cn.bmob.v3), not the real thing: users are held in
 * this process only (lost when it ends), and so is the current user.
 */
package cn.bmob.v3;

import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {

    // Signed-up users by name
    private static final Map<String, BmobUser> users = new HashMap<>();
    private static volatile BmobUser currentUser;

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the logged-in user, or null
     */
    public static BmobUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Holds a new user; a name already held fails with 202. It does not log in.
     */
    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        BmobUser user = new BmobUser();
        user.username = username;
        user.password = password;
        synchronized (users) {
            if (users.containsKey(username)) {
                deliver(listener, null, new BmobException(202, "username '" + username + "' already taken."));
                return;
            }
            user.objectId = newObjectId();
            users.put(username, user);
        }
        objectId = user.objectId;
        deliver(listener, (T) user, null);
    }

    /**
     * Logs in with the name and password set; an unknown name or a wrong password fails with 101.
     */
    @SuppressWarnings("unchecked")
    public <T> void login(SaveListener<T> listener) {
        BmobUser user;
        synchronized (users) {
            user = users.get(username);
        }
        if (user == null || !user.password.equals(password)) {
            deliver(listener, null, new BmobException(101, "username or password incorrect."));
            return;
        }
        currentUser = user;
        deliver(listener, (T) user, null);
    }
}
