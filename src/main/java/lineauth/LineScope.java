/*
 * Scopes for LINE login, each with its string code, and OPENID_CONNECT's code is openid.
 */
package lineauth;

public enum LineScope {
    PROFILE("profile"),
    OPENID_CONNECT("openid"),
    EMAIL("email");

    public final String code;

    LineScope(String code) {
        this.code = code;
    }
}
