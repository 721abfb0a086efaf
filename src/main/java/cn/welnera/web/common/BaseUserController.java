/*
 * Adds Shiro checks for the current subject on top of the JSON controller base, and holds
 * _identity, from which BaseTableController builds its permission strings.
 */
package cn.welnera.web.common;

import cn.hutool.core.util.ArrayUtil;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class BaseUserController extends BaseJSONController {
    protected String _identity;

    protected BaseUserController() {
        super();
    }

    protected BaseUserController(String baseTemplateUrl) {
        super(baseTemplateUrl);
    }

    protected BaseUserController(String baseTemplateUrl, String identity) {
        super(baseTemplateUrl);
        this._identity = identity;
    }

    /**
     * The subject comes from Shiro's thread-bound context; request is not consulted.
     */
    protected final Subject getSubject(HttpServletRequest request) {
        return SecurityUtils.getSubject();
    }

    protected final String getAccount(HttpServletRequest request) {
        // A missing principal yields the string "null", not null.
        return String.valueOf(this.getSubject(request).getPrincipal());
    }

    protected final void checkRoles(HttpServletRequest request, String... roleIdentifiers) {
        this.getSubject(request).checkRoles(roleIdentifiers);
    }

    protected final boolean hasRoles(HttpServletRequest request, String... roleIdentifiers) {
        return ArrayUtil.contains(this.getSubject(request).hasRoles(Arrays.asList(roleIdentifiers)), true);
    }

    protected final void checkPermission(HttpServletRequest request, String... permission) {
        this.getSubject(request).checkPermissions(permission);
    }

    protected final boolean hasPermission(HttpServletRequest request, String... permissions) {
        // Returns true when any one permission is granted, for example only "a:view" out of
        // {"a:view","a:manage"}. hasRoles works the same way, while checkPermission and checkRoles
        // require all and throw on failure.
        return ArrayUtil.contains(this.getSubject(request).isPermitted(permissions), true);
    }
}
