/*
 * JSON response type for a cancel, with no fields.
 */
package de.obvara.security.auth.service.api;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude
public class ResponseCancel {

}
