/*
 * Functional interface that turns a Nimbus HTTP response into a typed result for
 * HttpRequestHandler.send, reporting malformed content as ParseException.
 */
package de.obvara.security.device.csc.oauth2;

import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;

@FunctionalInterface
public interface HttpResponseParser<R> {
    R parse(HTTPResponse response) throws ParseException;
}
