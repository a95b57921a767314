/*
 * Sends Nimbus OAuth requests and hands each raw HTTP response to a caller-supplied parser. A
 * request is converted to an HTTP request, given an optional Accept header and sent; the request
 * and response are each logged at trace level. A shared counter numbers each exchange so that
 * matching request and response log blocks carry the same index.
 */
package de.obvara.security.device.csc.oauth2;

import com.nimbusds.common.contenttype.ContentType;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.Request;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Helper for sending OAuth requests and parsing the responses.
 */
public class HttpRequestHandler {
    private final Logger logger;
    /**
     * Shared by all calls on this handler; atomic increments keep indexes distinct when requests
     * run concurrently.
     */
    private final AtomicInteger count = new AtomicInteger();

    public HttpRequestHandler(Logger logger) {
        this.logger = logger;
    }

    public <R> R send(Request request, HttpResponseParser<R> parser) throws IOException, ParseException {
        return send(request, null, parser);
    }

    /**
     * IOException from sending and ParseException from the parser pass straight to the caller; a
     * null accept leaves the request's Accept header as built.
     */
    public <R> R send(Request request, ContentType accept, HttpResponseParser<R> parser) throws IOException, ParseException {
        var httpReq = request.toHTTPRequest();

        if (accept != null) {
            httpReq.setAccept(accept.toString());
        }

        // With index 3, request lines are prefixed "3> " and response lines "3< ".
        var index = count.incrementAndGet();

        if (logger.isTraceEnabled()) {
            logger.trace("Sending HTTP request\n{}",
                    formatHttpMessage(
                            String.format("%d> ", index),
                            String.format("%s %s", httpReq.getMethod(), httpReq.getURI()),
                            httpReq.getHeaderMap(),
                            httpReq.getQuery()));
        }

        // The response is passed to the parser whatever its status, so error handling belongs to
        // the parser.
        var httpResp = httpReq.send();

        if (logger.isTraceEnabled()) {
            logger.trace("Received HTTP response\n{}",
                    formatHttpMessage(
                            String.format("%d< ", index),
                            httpResp.getStatusCode(),
                            httpResp.getHeaderMap(),
                            httpResp.getContent()));
        }

        return parser.parse(httpResp);
    }

    /**
     * Each header becomes "prefix name: value"; a single value is printed bare, several as a
     * bracketed list such as "[a, b]", and a null or empty list leaves only the name and colon.
     */
    private String formatHttpMessage(String prefix, Object subject, Map<String, List<String>> headers, String body) {
        var text = new StringBuilder(prefix).append(subject).append('\n');
        for (var entry : headers.entrySet()) {
            text.append(prefix).append(entry.getKey()).append(": ");
            var values = entry.getValue();
            if (values != null && !values.isEmpty()) {
                if (values.size() == 1) {
                    text.append(values.get(0));
                } else {
                    text.append(values);
                }
            }
            text.append('\n');
        }
        // A null body, such as a request without a query, adds no line.
        if (body != null) {
            text.append(body).append('\n');
        }
        return text.toString();
    }
}
