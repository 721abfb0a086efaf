/*
 * Contract an application implements to supply login, roles and resources by username, hooks for
 * login success and failure with the session id, and lookups of user and role objects by id.
 */
package cn.welnera.web.components.shiro;

import java.util.Collection;

public interface ShiroAuthInterface {
    public String login(String username);

    public Collection<String> getRoles(String username);

    public Collection<String> getResources(String username);

    public void onLoginSuccess(String username, String sessionId);

    public void onLoginFailure(String username, String sessionId);

    public Object getUser(Object id);
    public Object getRole(Object id);

}
