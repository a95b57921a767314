/*
 * Wraps another validation context and lets single components be replaced without changing the
 * wrapped context. Each component getter returns the local override when one is set and otherwise
 * asks the delegate through the inherited forwarding getter. Passing null to a setter removes the
 * override, so the delegate's component is used again. getArgs is not overridden, so the argument
 * map always comes from the delegate. The class also carries its own attribute map for extra
 * per-context data, which is kept here and never passed on to the delegate.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A validation context that allows to override all values.
 * 
 */
public class ValidationContextProxy extends DelegatingValidationContext
		implements IAttributeSupport
{

	/**
	 * Each component field starts as null, and null always means that the delegate's component is
	 * used.
	 */
	private ICertificatePathBuilder certificatePathBuilder;

	private ICertificatePathValidator certificatePathValidator;

	private ICertificateValidator certificateValidator;

	private ICRLService crlService;

	private IOCSPService ocspService;

	private ISignatureContainerValidator signatureContainerValidator;

	private ISignatureContainerEntryValidator signatureContainerEntryValidator;

	private ISignatureEntryValidator signatureEntryValidator;

	private ITimestampValidator timestampValidator;

	/**
	 * Local to this proxy; attributes are neither read from nor written to the delegate.
	 */
	private AttributeMap attributes = new AttributeMap();

	public ValidationContextProxy(IValidationContext delegate)
	{
		super(delegate);
	}

	@Override
	public Object getAttribute(Object key)
	{
		// Looks up the key only in the local map, never in the delegate.
		return attributes.getAttribute(key);
	}

	@Override
	public ICertificatePathBuilder getCertificatePathBuilder()
	{
		// For example, with no builder set this returns the delegate's builder; after
		// setCertificatePathBuilder(b) it returns b until the builder is set back to null.
		if (certificatePathBuilder == null)
		{
			return super.getCertificatePathBuilder();
		}
		return certificatePathBuilder;
	}

	@Override
	public ICertificatePathValidator getCertificatePathValidator()
	{
		if (certificatePathValidator == null)
		{
			return super.getCertificatePathValidator();
		}
		return certificatePathValidator;
	}

	@Override
	public ICertificateValidator getCertificateValidator()
	{
		if (certificateValidator == null)
		{
			return super.getCertificateValidator();
		}
		return certificateValidator;
	}

	@Override
	public ICRLService getCRLService()
	{
		if (crlService == null)
		{
			return super.getCRLService();
		}
		return crlService;
	}

	@Override
	public IOCSPService getOCSPService()
	{
		if (ocspService == null)
		{
			return super.getOCSPService();
		}
		return ocspService;
	}

	@Override
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator()
	{
		if (signatureContainerEntryValidator == null)
		{
			return super.getSignatureContainerEntryValidator();
		}
		return signatureContainerEntryValidator;
	}

	@Override
	public ISignatureContainerValidator getSignatureContainerValidator()
	{
		if (signatureContainerValidator == null)
		{
			return super.getSignatureContainerValidator();
		}
		return signatureContainerValidator;
	}

	@Override
	public ISignatureEntryValidator getSignatureEntryValidator()
	{
		if (signatureEntryValidator == null)
		{
			return super.getSignatureEntryValidator();
		}
		return signatureEntryValidator;
	}

	@Override
	public ITimestampValidator getTimestampValidator()
	{
		if (timestampValidator == null)
		{
			return super.getTimestampValidator();
		}
		return timestampValidator;
	}

	/**
	 * Removes the key only from the local map.
	 */
	@Override
	public Object removeAttribute(Object key)
	{
		return attributes.removeAttribute(key);
	}

	/**
	 * Stores the value only in the local map.
	 */
	@Override
	public Object setAttribute(Object key, Object value)
	{
		return attributes.setAttribute(key, value);
	}

	/**
	 * Replaces the component only for callers that use this proxy; the delegate keeps its own
	 * builder, and null restores delegation.
	 */
	public void setCertificatePathBuilder(
			ICertificatePathBuilder certificatePathBuilder)
	{
		this.certificatePathBuilder = certificatePathBuilder;
	}

	public void setCertificatePathValidator(
			ICertificatePathValidator certificatePathValidator)
	{
		this.certificatePathValidator = certificatePathValidator;
	}

	public void setCertificateValidator(
			ICertificateValidator certificateValidator)
	{
		this.certificateValidator = certificateValidator;
	}

	/**
	 * Same rule as the other setters: the override applies to this proxy only, and null falls back
	 * to the delegate's CRL service.
	 */
	public void setCRLService(ICRLService crlService)
	{
		this.crlService = crlService;
	}

	public void setOCSPService(IOCSPService ocspService)
	{
		this.ocspService = ocspService;
	}

	public void setSignatureContainerEntryValidator(
			ISignatureContainerEntryValidator signatureContainerEntryValidator)
	{
		this.signatureContainerEntryValidator = signatureContainerEntryValidator;
	}

	public void setSignatureContainerValidator(
			ISignatureContainerValidator signatureContainerValidator)
	{
		this.signatureContainerValidator = signatureContainerValidator;
	}

	public void setSignatureEntryValidator(
			ISignatureEntryValidator signatureEntryValidator)
	{
		this.signatureEntryValidator = signatureEntryValidator;
	}

	public void setTimestampValidator(
			ITimestampValidator timestampValidator)
	{
		this.timestampValidator = timestampValidator;
	}

}
