/*
 * Checks how the resolver maps exceptions. It is configured with a message per type, a view per
 * type and excluded types. A request to /a/save.json gets a model with code and message, while one
 * to /a/index.jspx gets a view whose model holds the URL, method and exception.
 */
package cn.welnera.web.components.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.welnera.exception.APIException;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

class UniversallyExceptionResolverTest {
    @Test
    void resolves() {
        UniversallyExceptionResolver resolver = new UniversallyExceptionResolver();
        resolver.addExceptionMessage(IllegalStateException.class, "busy");
        resolver.addExceptionMapping(APIException.class, "error/api");
        // of several matching types the most specific wins
        resolver.addExceptionMapping(Exception.class, "error/any");
        resolver.addExceptionMapping(RuntimeException.class, "error/any");
        resolver.addExceptionMessage(IllegalArgumentException.class, "arg");
        resolver.addExceptionMessage(NumberFormatException.class, "number");
        resolver.addExceptionExcluded(UnsupportedOperationException.class);
        MockHttpServletRequest json = new MockHttpServletRequest("POST", "/a/save.json");
        // An APIException supplies its own code and message.
        Map<String, Object> model = resolver.resolveException(json, null, null, new APIException("E1", "bad")).getModel();
        assertEquals("E1", model.get("code"));
        assertEquals("bad", model.get("message"));
        model = resolver.resolveException(json, null, null, new IllegalStateException("raw")).getModel();
        // For other exceptions the code is the simple class name, and the registered message
        // "busy" replaces the exception's own text "raw".
        assertEquals("IllegalStateException", model.get("code"));
        assertEquals("busy", model.get("message"));
        // NumberFormatException extends IllegalArgumentException. Both have messages, and the
        // subclass's "number" is chosen.
        assertEquals("number", resolver.resolveException(json, null, null, new NumberFormatException()).getModel().get("message"));
        APIException ex = new APIException("E1", "bad");
        ModelAndView page = resolver.resolveException(new MockHttpServletRequest("GET", "/a/index.jspx"), null, null, ex);
        assertEquals("error/api", page.getViewName());
        assertEquals("/a/index.jspx", page.getModel().get("httpUrl"));
        assertEquals("GET", page.getModel().get("method"));
        assertSame(ex, page.getModel().get("ex"));
        // An excluded type gives null, which in Spring lets the next resolver handle the
        // exception.
        assertNull(resolver.resolveException(json, null, null, new UnsupportedOperationException()));
    }
}
