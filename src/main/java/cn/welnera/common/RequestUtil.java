/*
 * Picks the client address from proxy headers before the socket peer.
 */
package cn.welnera.common;

import cn.hutool.core.util.StrUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {
    /**
     * 客户端地址：X-Forwarded-For 的第一个地址，其次 X-Real-IP，最后 request.getRemoteAddr()
     */
    public static String getRemoteAddr(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StrUtil.isNotBlank(forwarded)) {
            // Takes the text before the first comma and trims it, so a header value of "a, b"
            // yields "a"; the X-Real-IP value below is returned untrimmed.
            return StrUtil.trim(forwarded.split(",")[0]);
        }
        String realIp = request.getHeader("X-Real-IP");
        if (StrUtil.isNotBlank(realIp)) {
            return realIp;
        }
        return request.getRemoteAddr();
    }
}
