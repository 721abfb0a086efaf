/*
 * Reads session ids from a request parameter, named SESSIONID by default. It never writes or
 * clears anything, so a client using it must send the id on every request. In
 * OrderHttpSessionIdResolver it comes last, after the cookie and the header.
 */
package cn.welnera.web.components.session.resolver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.session.web.http.HttpSessionIdResolver;

public class ParamHttpSessionIdResolver implements HttpSessionIdResolver {
    private static final String PARAM_SESSION = "SESSIONID";
    private String parameterName = PARAM_SESSION;

    public static ParamHttpSessionIdResolver newSessionIdResolver() {
        return new ParamHttpSessionIdResolver();
    }

    @Override
    public List<String> resolveSessionIds(HttpServletRequest request) {
        // All values are kept. For example, ?SESSIONID=a&SESSIONID=b yields ["a", "b"].
        String[] paramSessionID = request.getParameterValues(parameterName);
        // getParameterValues returns null when the parameter is absent, which gives an empty list
        // here.
        if (paramSessionID != null && paramSessionID.length > 0) {
            return Arrays.asList(paramSessionID);
        }
        return Collections.emptyList();
    }

    @Override
    public void setSessionId(HttpServletRequest request, HttpServletResponse response, String sessionId) {
        //不管，
    }

    @Override
    public void expireSession(HttpServletRequest request, HttpServletResponse response) {
        //不管，

    }

    public String getParameterName() {
        return parameterName;
    }

    /**
     * The new name applies to all later lookups.
     */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
