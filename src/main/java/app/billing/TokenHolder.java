/*
 * Exposes a token string through a final getter that subclasses cannot override.
 */
package app.billing;

public class TokenHolder {
    private String token;

    public final String getToken(){
        return token;
    }
}
