/*
 * Shiro realm that checks an account against a password loaded through the injected auth service,
 * and builds the account's roles and permissions from the same service. Authentication only
 * returns the stored password; the credentials matcher does the comparison, by default hashing the
 * submitted password with MD5 first. Both caches use string keys made of a prefix plus the
 * principal. The two public clear methods wrap a raw principal in a collection so the key
 * overrides below rebuild the same key and find the entry to evict.
 */
package cn.welnera.web.components.shiro.simple;

import cn.hutool.core.util.StrUtil;
import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;
import cn.welnera.web.components.shiro.ShiroRealmInterface;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 自定义用来验证Subject信息（身份和密码）的处理器
 */
public class SimpleAuthorizingRealm extends AuthorizingRealm implements ShiroRealmInterface {
    private Logger logger = LoggerFactory.getLogger(SimpleAuthorizingRealm.class);

    /**
     * Must be injected by Spring before any authentication or authorization runs; a realm built
     * with new outside the container has no service to call.
     */
    @Autowired
    @Qualifier(ShiroConstant.SHIRO_AUTH_NAME)
    private ShiroAuthInterface shiroAuthInterface;

    /**
     * 用于设置密码加密方式
     */
    public SimpleAuthorizingRealm() {
        // All constructors funnel into the two-argument one; here the cache manager is passed as
        // null and the matcher hashes the submitted password with MD5 before comparing it with the
        // stored value.
        this(new HashedCredentialsMatcher("MD5"));
    }

    /**
     * 用于设置密码加密方式
     *
     * @param cacheManager
     */
    public SimpleAuthorizingRealm(CacheManager cacheManager) {
        this(cacheManager, new HashedCredentialsMatcher("MD5"));
    }

    /**
     * 用于设置密码加密方式
     *
     * @param matcher
     */
    public SimpleAuthorizingRealm(CredentialsMatcher matcher) {
        this(null, matcher);
    }

    /**
     * 用于设置密码加密方式
     *
     * @param cacheManager
     * @param matcher
     */
    public SimpleAuthorizingRealm(CacheManager cacheManager, CredentialsMatcher matcher) {
        super(cacheManager, matcher);
    }

    @Override

    public void clearAuthorizationInfo(String principal) {
        // Wrapping the principal under this realm's name lets getAuthorizationCacheKey derive the
        // key, which is the prefix plus the collection's string form.
        clearCachedAuthorizationInfo(new SimplePrincipalCollection(principal, getName()));
    }

    @Override

    public void clearAuthenticationInfo(String principal) {
        // getAuthenticationCacheKey(PrincipalCollection) pulls the principal back out, so evicting
        // "alice" targets "shrio:authentication:alice", the same key written at login.
        clearCachedAuthenticationInfo(new SimplePrincipalCollection(principal, getName()));
    }

    /**
     * 授权方法
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        logger.debug("执行授权信息...");
        // The principal must be a String or the cast throws; roles and permission strings are
        // fetched from the service each time this runs.
        String account = (String) getAvailablePrincipal(principals);
        SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();
        // 设置用户拥有的角色集合，需要subject.hasRole("roleid")的时候有用
        authorizationInfo.addRoles(shiroAuthInterface.getRoles(account));
        // 设置用户拥有的权限集合，需要subject.isPermitted("resourceid,...")或subject.checkPermission("resourceid,...")的时候有用
        authorizationInfo.addStringPermissions(shiroAuthInterface.getResources(account));
        return authorizationInfo;
    }

    /**
     * 认证方法
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authcToken) throws AuthenticationException {
        logger.debug("执行身份验证信息...");
        String account = String.valueOf(authcToken.getPrincipal());
        if (StrUtil.isEmpty(account)) {
            //账号为空，抛出账号异常
            throw new UnknownAccountException();
        }
        // The service returns the stored password for the account, and an empty or null value is
        // treated as an unknown account. After this returns, the matcher compares it with the
        // submitted password and a mismatch raises IncorrectCredentialsException.
        String password = shiroAuthInterface.login(account);
        if (StrUtil.isEmpty(password)) {
            throw new UnknownAccountException();
        }
        return new SimpleAuthenticationInfo(account, password, getName());
    }

    /**
     * 重写获取AuthenticationToken缓存Key
     */
    @Override
    protected Object getAuthenticationCacheKey(AuthenticationToken token) {
        // Keyed by the token's principal so it matches the principal-collection variant: both give
        // "shrio:authentication:alice" for alice.
        return token("shrio:authentication:", token);
    }

    @Override
    protected Object getAuthenticationCacheKey(PrincipalCollection principals) {
        return object("shrio:authentication:", super.getAvailablePrincipal(principals));
    }

    @Override
    protected Object getAuthorizationCacheKey(PrincipalCollection principals) {
        // Unlike the authentication key, this uses the string form of the whole collection rather
        // than a single principal.
        return object("shrio:authorization:", principals);
    }

    /**
     * A null token or object yields a null key.
     */
    private String token(String pref, AuthenticationToken token) {
        return token == null ? null : pref + token.getPrincipal();
    }

    private String object(String pref, Object obj) {
        return obj == null ? null : pref + obj.toString();
    }

}
