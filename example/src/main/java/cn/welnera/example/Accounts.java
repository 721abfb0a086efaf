/*
 * Serves a fixed in-memory account list to the Shiro auth callbacks. Each password is kept only as
 * its Hutool MD5 hex digest, which login returns, and getResources returns the account's
 * permission strings. Roles are always empty, the two login hooks do nothing, and getRole always
 * returns null.
 */
package cn.welnera.example;

import cn.hutool.crypto.SecureUtil;
import cn.welnera.web.components.shiro.ShiroAuthInterface;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** two accounts: admin/admin123 (user:view, user:manage), guest/guest123 (user:view) */
public class Accounts implements ShiroAuthInterface {
    private final Map<String, String> passwords = new HashMap<>();
    /**
     * Permission lists come from Arrays.asList, so each is a fixed-size view backed by the varargs
     * array.
     */
    private final Map<String, Collection<String>> permissions = new HashMap<>();

    public Accounts() {
        add("admin", "admin123", "user:view", "user:manage");
        add("guest", "guest123", "user:view");
    }

    private void add(String account, String password, String... perms) {
        passwords.put(account, SecureUtil.md5(password));
        permissions.put(account, Arrays.asList(perms));
    }

    @Override
    public String login(String username) { return passwords.get(username); }

    @Override
    public Collection<String> getRoles(String username) { return Collections.emptyList(); }

    @Override
    public Collection<String> getResources(String username) {
        // An unknown user gets an empty list rather than null.
        return permissions.getOrDefault(username, Collections.emptyList());
    }

    @Override
    public void onLoginSuccess(String username, String host) { }

    @Override
    public void onLoginFailure(String username, String host) { }

    /**
     * Returns the id itself when it is a known account name, else null; an id that is not a String
     * never matches the String keys.
     */
    @Override
    public Object getUser(Object id) { return passwords.containsKey(id) ? id : null; }

    @Override
    public Object getRole(Object id) { return null; }
}
