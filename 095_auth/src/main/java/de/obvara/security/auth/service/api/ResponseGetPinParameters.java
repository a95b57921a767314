/*
 * Response for pin parameters. It adds nothing to the label and description its parent carries.
 */
package de.obvara.security.auth.service.api;

public class ResponseGetPinParameters extends ResponseGetParameters {

}
