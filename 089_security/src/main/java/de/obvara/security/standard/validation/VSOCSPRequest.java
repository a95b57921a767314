/*
 * Holds the outcome of one OCSP query within a revocation check: the fetched response is kept as
 * the validation target, while the result text, positive-statement flag and archive cutoff are
 * plain fields filled in by setters. getResponse unwraps the target again, so setResponse and the
 * response constructors are the only ways a response gets in, and a request with no response
 * counts as recoverable.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.string.PrettyPrinter;

import java.util.Date;

/**
 * The default implementation of {@link IVSOCSPRequest}.
 * 
 */
public class VSOCSPRequest extends VSRevocationRequest implements
		IVSOCSPRequest {

	private String result;

	private boolean positiveStatement;

	private Date archiveCutoff;

	public VSOCSPRequest() {
		super(null);
	}

	public VSOCSPRequest(int status) {
		super(null, status);
	}

	public VSOCSPRequest(IOCSPResponse ocspResponse) {
		super(new DefaultValidationTarget(ocspResponse));
	}

	public VSOCSPRequest(IOCSPResponse ocspResponse, int status) {
		super(new DefaultValidationTarget(ocspResponse), status);
	}

	@Override
	protected boolean basicIsRecoverable() {
		// Returns true exactly when getResponse yields null, as after the no-argument or int
		// constructor; a stored response makes it false.
		if (getResponse() == null) {
			return true;
		}
		return false;
	}

	@Override
	public Date getArchiveCutoff() {
		return archiveCutoff;
	}

	@Override
	public IOCSPResponse getResponse() {
		// Targets built by the no-argument and int constructors are null, so this guard avoids
		// dereferencing them.
		if (getValidationTarget() == null) {
			return null;
		}
		return (IOCSPResponse) getValidationTarget().getImpl();
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		// The URL is the label of the origin; if no origin was set, getOrigin supplies an
		// undefined one.
		return getOrigin().getLabel();
	}

	@Override
	public boolean hasPositiveStatement() {
		return positiveStatement;
	}

	public void setArchiveCutoff(Date pArchiveCutoff) {
		archiveCutoff = pArchiveCutoff;
	}

	public void setPositiveStatement(boolean pPositiveStatement) {
		positiveStatement = pPositiveStatement;
	}

	public void setResponse(IOCSPResponse ocspResponse) {
		setValidationTarget(new DefaultValidationTarget(ocspResponse));
	}

	public void setResult(String pResult) {
		result = pResult;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("archiveCutoff", getArchiveCutoff(), null);
		pp.appendMember("positiveStatement", hasPositiveStatement(), null);
		pp.appendMember("result", getResult(), null);
	}

}
