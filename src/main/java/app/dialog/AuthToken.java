/*
 * Keeps a token string with the key it was created for, an account name and an absolute expiry
 * time in milliseconds; setToken turns a seconds-from-now value into that time and isValid
 * compares it with the clock.
 */
package app.dialog;

/**
 * Holds a token together with its key, account name and expiry time.
 */
public class AuthToken {
    private String token;
    private String key;
    private String accountName;

    private int refCount = 1;

    private long expiresAt = -1;

    public AuthToken(String key) {
        this.key = key;
    }

    public void setToken(String token, String expiresIn) {
        this.token = token;
        // With a null expiresIn the expiry stays 0, so isValid is false; with "3600" the token
        // lasts 3600 * 1000 ms.
        expiresAt = 0;
        if (expiresIn != null) {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public boolean isValid() {
        return token != null && System.currentTimeMillis() < expiresAt;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
