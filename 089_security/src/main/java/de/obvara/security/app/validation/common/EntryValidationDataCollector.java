/*
 * Validates one signature container entry and then collects extended validation data from the
 * resulting state. collect() first calls validate(). validate() builds a fresh validation context
 * from the environment's factory, using the CRL and OCSP flags from the validation data options.
 * It then asks the context's entry validator for a state. That state is handed to an
 * EntryStateValidationDataCollector, which does the actual collecting. Every collect() call
 * triggers a new validation, because the context is created per call.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryValidationDataCollector extends CommonValidationDataCollector {

	/**
	 * Create a new instance.
	 * 
	 * @param entry
	 *            The entry to process.
	 */
	public EntryValidationDataCollector(ISignatureContainerEntry entry) {
		super();
		this.entry = entry;
	}

	/**
	 * Create the {@link IExtendedValidationData} object from the
	 * {@link #getEntry()} document.
	 * 
	 * @throws IOException
	 * 
	 * @see IExtendedValidationData
	 */
	@Override
	public IExtendedValidationData collect() throws IOException {
		// force validation of the entry
		IValidationState state = validate();
		// The delegate collector receives the state plus copies of the data options and the
		// signature and timestamp flags; a setting that is not copied here stays at whatever the
		// delegate holds on its own.
		CommonValidationDataCollector collector = new EntryStateValidationDataCollector(
				state);
		collector.setValidationDataOptions(getValidationDataOptions());
		collector.setCollectSignatureData(isCollectSignatureData());
		collector.setCollectTimestampData(isCollectTimestampData());
		return collector.collect();
	}

	public ISignatureContainerEntry getEntry() {
		return entry;
	}

	/**
	 * The entry this collector wraps.
	 */
	private final ISignatureContainerEntry entry;
	private static final Logger Log = LoggerFactory
			.getLogger(EntryValidationDataCollector.class);
	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected IValidationState validate() {
		IArgs args = Args.create();
		args.put("checkCRL", getValidationDataOptions()
				.isAddRevocationInfoTypeCrl());
		args.put("checkOCSP", getValidationDataOptions()
				.isAddRevocationInfoTypeOcsp());
		// Only the revocation checks follow the options; the OCSP depth is always FULL and the
		// caching strategy argument is noCache(), so this context is asked not to reuse stored
		// states.
		args.put("ocspDepth", OCSPDepth.FULL);
		args.put("stateCachingStrategy", StateCachingStrategy.noCache());
		IValidationContext context = ValidationEnvironment.get()
				.getValidationContextFactory().createValidationContext(args);

		ValidationParameters validationParameters = new ValidationParameters();
		// No detached content digest is given (null), and the parameters are a new default
		// ValidationParameters instance.
		return context.getSignatureContainerEntryValidator().validate(getEntry(),
				null, validationParameters);
	}

}
