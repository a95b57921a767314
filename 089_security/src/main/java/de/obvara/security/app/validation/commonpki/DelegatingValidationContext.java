/*
 * Abstract base for validation contexts that wrap another context and forward each
 * IValidationContext getter to it unchanged. Every getter reaches the wrapped context through
 * getDelegate(), so a subclass that overrides getDelegate() redirects all of them at once.
 * Subclasses override only the getters whose results they want to replace. A null delegate is
 * accepted by the constructor, but any later getter call then throws a NullPointerException.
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
import de.obvara.tools.functor.IArgs;

/**
 * A validation context that delegates all calls to the delegate.
 * 
 */
public abstract class DelegatingValidationContext implements IValidationContext
{

	/**
	 * Set only in the constructor; no setter exists in this class.
	 */
	private IValidationContext delegate;

	public DelegatingValidationContext(IValidationContext delegate)
	{
		super();
		this.delegate = delegate;
	}

	@Override
	public IArgs getArgs()
	{
		return getDelegate().getArgs();
	}

	@Override
	public ICertificatePathBuilder getCertificatePathBuilder()
	{
		return getDelegate().getCertificatePathBuilder();
	}

	@Override
	public ICertificatePathValidator getCertificatePathValidator()
	{
		return getDelegate().getCertificatePathValidator();
	}

	@Override
	public ICertificateValidator getCertificateValidator()
	{
		return getDelegate().getCertificateValidator();
	}

	@Override
	public ICRLService getCRLService()
	{
		return getDelegate().getCRLService();
	}

	/**
	 * The single access point that every forwarding getter uses.
	 */
	public IValidationContext getDelegate()
	{
		return delegate;
	}

	@Override
	public IOCSPService getOCSPService()
	{
		return getDelegate().getOCSPService();
	}

	@Override
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator()
	{
		return getDelegate().getSignatureContainerEntryValidator();
	}

	@Override
	public ISignatureContainerValidator getSignatureContainerValidator()
	{
		return getDelegate().getSignatureContainerValidator();
	}

	@Override
	public ISignatureEntryValidator getSignatureEntryValidator()
	{
		return getDelegate().getSignatureEntryValidator();
	}

	@Override
	public ITimestampValidator getTimestampValidator()
	{
		return getDelegate().getTimestampValidator();
	}

}
