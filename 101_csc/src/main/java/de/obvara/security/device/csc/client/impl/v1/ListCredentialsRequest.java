package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Null fields are not written, so only the filled paging options are sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record ListCredentialsRequest(
        /** Application specific textual identifier of the user. */
        @JsonProperty("userID") String userId,
        /** An optional parameter specifying the maximum number of records in the response. */
        @JsonProperty("maxResults") Integer maxResults,
        /** An optional parameter that specifies to start returning credentials from the point identified by nextPageToken in a response. */
        @JsonProperty("pageToken") String pageToken,

        @JsonProperty("clientData") String clientData
) {

    /**
     * First-page request with no page token and no client data.
     */
    public ListCredentialsRequest(String userId, Integer maxResults) {
        this(userId, maxResults, null, null);
    }

    /**
     * Builds the follow-up request from a previous nextPageToken; clientData is always reset to
     * null here.
     */
    public ListCredentialsRequest withPageToken(String pageToken) {
        return new ListCredentialsRequest(userId, maxResults, pageToken, null);
    }
}
