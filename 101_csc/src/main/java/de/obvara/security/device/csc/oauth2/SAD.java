/*
 * Access token of its own "SAD" type, built from the access_token member of a token response and
 * used by TokenResponseParser when token_type is "SAD"; it cannot be written out as an
 * Authorization header.
 */
package de.obvara.security.device.csc.oauth2;

import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.AccessTokenType;
import com.nimbusds.oauth2.sdk.util.JSONObjectUtils;

import net.minidev.json.JSONObject;

/**
 * Signature Activation Data (SAD) access token ("SAD" token type).
 */
public class SAD extends AccessToken {
    public static final AccessTokenType TOKEN_TYPE = new AccessTokenType("SAD");

    /**
     * Only access_token is read; the Nimbus helper throws ParseException when it is missing or not
     * a string.
     */
    public static SAD parse(JSONObject json) throws ParseException {
        var accessToken = JSONObjectUtils.getString(json, "access_token");
        return new SAD(accessToken);
    }

    public SAD(String value) {
        super(TOKEN_TYPE, value);
    }

    @Override
    public String toAuthorizationHeader() {
        throw new UnsupportedOperationException("Serialization not supported");
    }
}
