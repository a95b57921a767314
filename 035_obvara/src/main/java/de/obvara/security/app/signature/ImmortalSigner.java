package de.obvara.security.app.signature;

import de.obvara.tools.expression.ResolveProperty;

/**
 * A delegating {@link ISigner} that ignores {@link #dispose()}.
 * 
 * The wrapped signer is only disposed by {@link #disposeReally()}.
 * 
 */
public class ImmortalSigner extends DelegatingSigner<ISigner> {

	public ImmortalSigner(ISigner wrapped) {
		// The wrapped signer's own device is reused, so this wrapper reports the same device as
		// its delegate.
		super(wrapped.getDevice(), wrapped);
	}

	/**
	 * This does nothing, so shared holders cannot dispose the signer. Only disposeReally releases
	 * it.
	 */
	@Override
	public void dispose() {
		// ignored
	}

	/**
	 * The real dispose implementation.
	 */
	public void disposeReally() {
		getWrapped().dispose();
	}

	@ResolveProperty(property = "signatureLabel")
	public String getSignatureLabel() {
		// Signers that are not CommonSigner have no label, so an empty string is returned.
		if (getWrapped() instanceof CommonSigner) {
			return ((CommonSigner) getWrapped()).getSignatureLabel();
		}
		return ""; //$NON-NLS-1$
	}

}
