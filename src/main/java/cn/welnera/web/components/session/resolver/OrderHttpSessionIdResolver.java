/*
 * Combines several session-id resolvers. Reading asks them in order and stops at the first one
 * that finds ids, while writing and expiring go to every resolver. The default chain is cookie,
 * then the X-Auth-Token header, then a request parameter, so a cookie wins over a header when both
 * are present.
 */
package cn.welnera.web.components.session.resolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.session.web.http.CookieHttpSessionIdResolver;
import org.springframework.session.web.http.HeaderHttpSessionIdResolver;
import org.springframework.session.web.http.HttpSessionIdResolver;

public class OrderHttpSessionIdResolver implements HttpSessionIdResolver{
    /**
     * Iteration order is the lookup priority.
     */
    private List<HttpSessionIdResolver> resolvers = new ArrayList<>();

    public OrderHttpSessionIdResolver(){
       addResolver(new CookieHttpSessionIdResolver());
       addResolver(HeaderHttpSessionIdResolver.xAuthToken());
       addResolver(ParamHttpSessionIdResolver.newSessionIdResolver());
    }

    @Override
    public List<String> resolveSessionIds(HttpServletRequest request) {
        //解析 sessionId 时，按顺序返回第一个非空结果
        for (HttpSessionIdResolver resolver : resolvers) {
            // For example, with no cookie and an X-Auth-Token header of "abc", the cookie resolver
            // gives an empty list, the header resolver gives ["abc"], and the parameter resolver
            // is never asked.
            List<String> answer = resolver.resolveSessionIds(request);
            if (CollectionUtils.isNotEmpty(answer)) {
                return answer;
            }
        }
        // When no resolver finds an id, the result is an empty list, never null.
        return Collections.emptyList();
    }

    @Override
    public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
        // Every resolver receives the id, so by default it is written both as a cookie and as a
        // response header.
        for (HttpSessionIdResolver resolver : resolvers) {
            resolver.setSessionId(request, response, sessionId);
        }
    }

    @Override
    public void expireSession(HttpServletRequest request, HttpServletResponse response) {
        for (HttpSessionIdResolver resolver : resolvers) {
            resolver.expireSession(request, response);
        }
    }

    public List<HttpSessionIdResolver> getResolvers() {
        return resolvers;
    }

    /**
     * The null check covers a list that setResolvers set to null.
     */
    public void addResolver(HttpSessionIdResolver resolver){
        if(resolvers==null){
            resolvers = new ArrayList<>();
        }
        resolvers.add(resolver);
    }

    /**
     * This replaces the whole chain, defaults included. The list is stored as given, so
     * addResolver later adds into it and needs it to be modifiable.
     */
    public void setResolvers(List<HttpSessionIdResolver> resolvers) {
        this.resolvers = resolvers;
    }
}
