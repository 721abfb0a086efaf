/*
 * Authenticates OAuth2 logins and loads roles and permissions for Shiro. On login it exchanges the
 * token's authorization code for an access token through the configured Oauth2Client, lets the
 * PrincipalGetter pick the user identity from the response, and stores tokens, expiry, state and
 * code in an Oauth2PrincipalCollection. Credential matching is switched off, so a successful
 * exchange is the only check. Roles and permissions come from the injected ShiroAuthInterface, and
 * authentication cache entries made at login are keyed by the authorization code.
 */
package cn.welnera.web.components.shiro.oauth2;

import cn.welnera.Assert;
import cn.welnera.oauth2.Oauth2Client;
import cn.welnera.oauth2.exception.Oauth2Exception;
import cn.welnera.oauth2.standard.Oauth2AccessTokenRequest;
import cn.welnera.web.components.shiro.ShiroAuthInterface;
import cn.welnera.web.components.shiro.ShiroConstant;
import cn.welnera.web.components.shiro.ShiroRealmInterface;
import cn.welnera.web.components.shiro.oauth2.ex.Oauth2AuthenticationException;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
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

public class Oauth2AuthorizingRealm extends AuthorizingRealm implements ShiroRealmInterface {
    private Logger logger = LoggerFactory.getLogger(Oauth2AuthorizingRealm.class);
    private Oauth2Client oauth2Client;
    private PrincipalGetter principalGetter;
    /**
     * Role, permission and login-event source, injected under the same qualifier the login filter
     * uses.
     */
    @Autowired
    @Qualifier(ShiroConstant.SHIRO_AUTH_NAME)
    private ShiroAuthInterface shiroAuthInterface;

    public Oauth2AuthorizingRealm() {
        this(null);
    }

    public Oauth2AuthorizingRealm(CacheManager cacheManager) {
        // The credentials matcher passed here accepts every token and info pair, so no credential
        // comparison happens through it.
        super(cacheManager, (a, b) -> true);
    }

    @Override
    public boolean supports(AuthenticationToken token) {
        // Only tokens built by the OAuth2 login filter are handled; other token types are left to
        // other realms.
        return token instanceof Oauth2AuthenticationToken;
    }

    public Oauth2Client getOauth2Client() {
        return oauth2Client;
    }

    public void setOauth2Client(Oauth2Client oauth2Client) {
        this.oauth2Client = oauth2Client;
    }

    public PrincipalGetter getPrincipalGetter() {
        return principalGetter;
    }

    public void setPrincipalGetter(PrincipalGetter principalGetter) {
        this.principalGetter = principalGetter;
    }


    @Override
    public void clearAuthorizationInfo(String principal) {
        // Builds a plain collection under this realm's name so the superclass computes the
        // authorization cache key for that principal and evicts it.
        clearCachedAuthorizationInfo(new SimplePrincipalCollection(principal, getName()));
    }

    @Override
    public void clearAuthenticationInfo(String principal) {
        // The collection built here is not an Oauth2PrincipalCollection, so the eviction key is
        // the prefix plus this principal, not an authorization code.
        clearCachedAuthenticationInfo(new SimplePrincipalCollection(principal, getName()));
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        logger.debug("执行授权信息...");
        // The primary principal must be a String account; any other type fails the cast with
        // ClassCastException.
        String account = (String) getAvailablePrincipal(principals);
        SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();
        authorizationInfo.addRoles(shiroAuthInterface.getRoles(account));
        authorizationInfo.addStringPermissions(shiroAuthInterface.getResources(account));
        return authorizationInfo;
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
            throws AuthenticationException {
        logger.debug("执行认证信息...");

        Assert.isNull(principalGetter, "Oauth2PrincipalGetter is null");
        Assert.isNull(oauth2Client, "Oauth2RequestClient is null");

        // The cast holds because supports() admits only Oauth2AuthenticationToken.
        Oauth2AuthenticationToken authToken = ((Oauth2AuthenticationToken) token);
        Oauth2PrincipalCollection principals = new Oauth2PrincipalCollection();
        try {
            Oauth2AccessTokenRequest request = oauth2Client.accessTokenRequest();
            // The filter derives this URI from the same login URL it used for the authorize
            // redirect.
            request.setRedirectUri(authToken.getRedirectUri());
            request.setCode(authToken.getCode());
            request.doRequest(response->{
                // The principal is extracted first, so if the getter throws, nothing is stored in
                // the collection.
                Object principal = principalGetter.getPrincipal(response);
                principals.setRefreshToken(response.getRefreshToken());
                principals.setAccessToken(response.getAccessToken());
                principals.setExpiresIn(response.getExpiresIn());
                // State and code are kept so the authentication cache key can later be rebuilt
                // from this collection.
                principals.setAuthState(authToken.getState());
                principals.setAuthCode(authToken.getCode());

                principals.add(principal, getName());
            });

            return new Oauth2AuthenticationInfo(principals);
        } catch (Oauth2Exception e) {
            // Client errors are rethrown wrapped in Oauth2AuthenticationException; other
            // exceptions pass through unchanged.
            throw new Oauth2AuthenticationException(e);
        }
    }

    /**
     * Left empty so the token's state is never compared against the info's access token.
     */
    @Override
    protected void assertCredentialsMatch(AuthenticationToken token, AuthenticationInfo info)
            throws AuthenticationException {
        // 不验证凭证
    }

    @Override
    protected Object getAuthenticationCacheKey(AuthenticationToken token) {
        // The token's principal is the authorization code: code "abc" gives
        // "shrio:authentication:abc".
        return token("shrio:authentication:", token);
    }

    @Override
    protected Object getAuthenticationCacheKey(PrincipalCollection principals) {
        if(principals instanceof Oauth2PrincipalCollection){
            // Using the stored auth code makes this key equal the one built from the token at
            // login: authCode "abc" again gives "shrio:authentication:abc".
            return object("shrio:authentication:", ((Oauth2PrincipalCollection) principals).getAuthCode());
        }
        return object("shrio:authentication:", super.getAvailablePrincipal(principals));
    }

    @Override
    protected Object getAuthorizationCacheKey(PrincipalCollection principals) {
        // Keyed on the collection's toString, so eviction only hits entries whose collection
        // renders the same text.
        return object("shrio:authorization:", principals);
    }

    private String token(String pref, AuthenticationToken token) {
        // A null token yields a null key.
        return token == null ? null : (pref + token.getPrincipal());
    }

    private String object(String pref, Object obj) {
        // A null object yields a null key; otherwise prefix plus toString.
        return obj == null ? null : (pref + obj.toString());
    }

}
