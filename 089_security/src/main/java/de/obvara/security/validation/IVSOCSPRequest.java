/*
 * OCSP request state exposing the response, its result text, the URL, the archive cutoff and
 * whether a positive statement exists.
 */
package de.obvara.security.validation;

import de.obvara.security.ocsp.IOCSPResponse;

import java.util.Date;

public interface IVSOCSPRequest extends IVSRevocationRequest {

	public Date getArchiveCutoff();

	public IOCSPResponse getResponse();

	public String getResult();

	public String getUrl();

	public boolean hasPositiveStatement();
}
