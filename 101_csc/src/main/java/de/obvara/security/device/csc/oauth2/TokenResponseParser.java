/*
 * Parses a token endpoint HTTP response into a Nimbus TokenResponse. A non-200 status becomes an
 * error response; otherwise the access token is parsed as a Bearer or SAD token according to
 * token_type, an optional refresh token is added, and any other JSON members are kept as custom
 * parameters. The class holds only static methods.
 */
package de.obvara.security.device.csc.oauth2;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.TokenErrorResponse;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.oauth2.sdk.token.Tokens;
import com.nimbusds.oauth2.sdk.util.JSONObjectUtils;

import java.util.HashMap;

import net.minidev.json.JSONObject;

/**
 * OAuth 2.0 token response parser.
 *
 * @see TokenResponse
 */
public class TokenResponseParser {
    private static final String BEARER_TOKEN_TYPE = "Bearer";
    private static final String SAD_TOKEN_TYPE = "SAD";

    public static TokenResponse parse(HTTPResponse httpResponse) throws ParseException {
        // Any status other than 200, including other 2xx codes, is parsed as an error response.
        if (httpResponse.getStatusCode() != HTTPResponse.SC_OK) {
            return TokenErrorResponse.parse(httpResponse);
        }
        var json = httpResponse.getContentAsJSONObject();
        var tokens = parseTokens(json);
        // Remove non-custom parameters
        var customParameters = new HashMap<String, Object>(json);
        customParameters.keySet().removeAll(tokens.getParameterNames());
        // With nothing left over, the constructor without custom parameters is used.
        if (customParameters.isEmpty()) {
            return new AccessTokenResponse(tokens);
        }
        return new AccessTokenResponse(tokens, customParameters);
    }

    private static Tokens parseTokens(JSONObject json) throws ParseException {
        var accessToken = parseAccessToken(json);
        // The refresh token is optional; the Nimbus parser returns null when refresh_token is
        // absent.
        var refreshToken = RefreshToken.parse(json);
        return new Tokens(accessToken, refreshToken);
    }

    private static AccessToken parseAccessToken(JSONObject json) throws ParseException {
        // A missing token_type throws ParseException, and the string switch is case-sensitive, so
        // "bearer" in lower case falls to the unsupported branch.
        var tokenType = JSONObjectUtils.getString(json, "token_type");
        return switch (tokenType) {
            case BEARER_TOKEN_TYPE -> BearerAccessToken.parse(json);
            case SAD_TOKEN_TYPE -> SAD.parse(json);
            default -> throw new ParseException("Unsupported token_type: " + tokenType);
        };
    }

    /**
     * Private so the class cannot be instantiated; only the static parse method is used.
     */
    private TokenResponseParser() {
    }
}
