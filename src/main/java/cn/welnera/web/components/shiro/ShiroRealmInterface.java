/*
 * Lets a realm drop cached authorization or authentication data for a principal given as a string.
 * The Subject overloads turn the subject's principal into that string and delegate to the String
 * methods.
 */
package cn.welnera.web.components.shiro;

import cn.welnera.Assert;

import org.apache.shiro.subject.Subject;

public interface ShiroRealmInterface {
    public void clearAuthorizationInfo(String principal);

    default void clearAuthorizationInfo(Subject subject) {
        Assert.isNull(subject, "Subject is null!");
        Object principal = subject.getPrincipal();
        // String.valueOf turns a null principal into the text "null", which is then passed on as
        // the principal.
        clearAuthorizationInfo(String.valueOf(principal));
    }

    public void clearAuthenticationInfo(String principal);

    default void clearAuthenticationInfo(Subject subject) {
        Assert.isNull(subject, "Subject is null!");
        Object principal = subject.getPrincipal();
        clearAuthenticationInfo(String.valueOf(principal));
    }
}
