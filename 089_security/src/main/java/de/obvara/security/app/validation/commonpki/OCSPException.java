/*
 * Checked exception that OCSPClient throws for encoding, HTTP status, decoding and transport
 * failures; each constructor passes its arguments straight on to Exception.
 */
package de.obvara.security.app.validation.commonpki;

/**
 * An Exception thrown on ocsp problems.
 * 
 */
public class OCSPException extends Exception
{

	public OCSPException()
	{
		super();
	}

	public OCSPException(String message)
	{
		super(message);
	}

	public OCSPException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public OCSPException(Throwable cause)
	{
		super(cause);
	}

	public OCSPException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
