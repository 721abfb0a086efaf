/*
 * Marks a wrong captcha as its own AuthenticationException type, with no extra state.
 */
package cn.welnera.web.components.shiro.exception;

import org.apache.shiro.authc.AuthenticationException;

/**
 * 验证码错误
 */
public class CaptchaErrorException extends AuthenticationException {
    private static final long serialVersionUID = -6285716307462917374L;
}
