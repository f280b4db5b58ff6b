/*
 * Exposes a token field that no shown code sets, through a getter only.
 */
package com.minovik.common.turbo.beans;

/**
 * The register reply's payload: the user token the other calls send.
 */
public class RegisterResponseBody {
    private String token;

    public String getToken() {
        return token;
    }
}
