/*
 * Checked exception for a failed token exchange, thrown both for transport or parse failures, with
 * a cause, and for error replies.
 */
package cn.welnera.oauth2.exception;

/**
 * OAuth2 请求异常
 */
public class Oauth2Exception extends Exception {
    private static final long serialVersionUID = 4510982718640294312L;

    public Oauth2Exception(String message) {
        super(message);
    }

    public Oauth2Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
