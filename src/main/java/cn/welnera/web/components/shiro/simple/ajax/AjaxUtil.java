/*
 * Builds and sends JSON failure replies for Ajax requests. failed produces an object with success
 * set to false plus a code and a message, either given directly or taken from a throwable. write
 * sends any such object as UTF-8 JSON.
 */
package cn.welnera.web.components.shiro.simple.ajax;

import cn.welnera.exception.APIException;
import cn.welnera.exception.ExceptionUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Ajax 请求的 JSON 回复
 */
public class AjaxUtil {
    public static JSONObject failed(String code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    public static JSONObject failed(Throwable throwable) {
        // The code and message both come from ExceptionUtil, so the reply shows whatever that
        // utility extracts from the throwable.
        return failed(ExceptionUtil.getCode(throwable), ExceptionUtil.getMessage(throwable));
    }

    /**
     * 写出 JSON 回复，返回 false 以中断过滤器链
     */
    public static boolean write(ServletRequest request, ServletResponse response, JSONObject reply) {
        response.setContentType("application/json;charset=UTF-8");
        try {
            response.getWriter().write(reply.toJSONString());
        } catch (IOException e) {
            // write declares no checked exceptions, so an IOException from the writer is rethrown
            // wrapped in APIException, which reaches the caller unchecked.
            throw new APIException(e);
        }
        return false;
    }
}
