/*
 * Validates a single signature container entry in a fresh validation context. It then hands the
 * resulting state to an EntryStateValidationDataCollector configured with this collector's
 * revocation and collection settings, and returns what that collector gathers. State caching is
 * turned off, so each collect call runs a new validation.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class EntryValidationDataCollector extends CommonValidationDataCollector {

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final ISignatureContainerEntry entry;

	public EntryValidationDataCollector(ISignatureContainerEntry entry) {
		super();
		this.entry = entry;
	}

	@Override
	public IExtendedValidationData collect() throws IOException {
		IValidationState state = validate();

		// The walker filters with the same type and depth that drove validation, so it only
		// gathers the kinds of revocation data that were actually checked.
		EntryStateValidationDataCollector collector = new EntryStateValidationDataCollector(state);
		collector.setRevocationInfoDepth(getRevocationInfoDepth());
		collector.setRevocationInfoType(getRevocationInfoType());
		collector.setCollectSignatureData(isCollectSignatureData());
		collector.setCollectTimestampData(isCollectTimestampData());

		return collector.collect();
	}

	public ISignatureContainerEntry getEntry() {
		return entry;
	}

	protected IValidationState validate() {
		IArgs params = Args.create();
		RevocationInfoType revocationInfoType = getRevocationInfoType();
		// Example: type CRL gives checkCRL true and checkOCSP false, while ANY gives both true.
		// Any other type sets checkCRL false.
		params.put("checkCRL", revocationInfoType == RevocationInfoType.ANY
				|| revocationInfoType == RevocationInfoType.CRL);
		params.put("checkOCSP", revocationInfoType == RevocationInfoType.ANY
				|| revocationInfoType == RevocationInfoType.OCSP);
		params.put("ocspDepth", OCSPDepth.FULL);
		// With no cache, earlier states stored on the entry are never reused.
		params.put("stateCachingStrategy", StateCachingStrategy.noCache());

		IValidationContext context = ValidationContextFactory.get().createValidationContext(params);

		// validate the entry
		ValidationParameters validationParameters = new ValidationParameters();
		// The parameters are left at their defaults.
		return context.getSignatureContainerEntryValidator().validate(getEntry(), null,
				validationParameters);
	}
}
