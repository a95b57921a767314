package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.EntryStateValidationDataCollector;
import de.obvara.security.app.validation.common.EntryValidationDataCollector;
import de.obvara.security.app.validation.common.StateCachingStrategy;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.Supplier;

/**
 * Superclass for {@link ISignatureContainerEntryExtender} implementations.
 * <p>
 * This class delegates the extension to abstract extend method, that must be
 * implemented by the subclass. It provides several properties to implement an
 * {@link ISignatureContainerEntryExtender}.
 * 
 * 
 * @param <T>
 *            The type of the signatureContainerEntry's this extender is used
 *            for.
 */
public abstract class CommonValidationDataExtender<T extends ISignatureContainerEntry>
		implements ISignatureContainerEntryExtender,
		ISignatureContainerEntryProcessor<T> {

	/**
	 * Defaults to NONE. The default collectors receive these options, and validate() reads them to
	 * choose CRL and OCSP checking.
	 */
	private ValidationDataOptions validationDataOptions = ValidationDataOptions.NONE;

	private boolean failOnError = false;

	/**
	 * -1 means unlimited. This class stores the value only; subclasses decide how to enforce it.
	 */
	private long maxSize = -1;

	private Supplier<IValidationDataCollector> validationDataCollector;

	/**
	 * Perform the LTV extension for the {@link IVSSignatureContainerEntry} This
	 * implementation delegates the real extension to the
	 * {@link #extend(ISignatureContainerEntry, IExtendedValidationData)}.
	 * 
	 */
	public void extend(IVSSignatureContainerEntry entryState)
			throws GeneralSecurityException, IOException {
		//
		IValidationDataCollector collector = null;
		// A configured supplier takes priority. If there is no supplier, or it returns null, the
		// entry-state collector below is used.
		if (getValidationDataCollector() != null) {
			collector = getValidationDataCollector().get();
		}
		if (collector == null) {
			// The fallback collector works on the given entry state and receives this extender's
			// validation data options.
			EntryStateValidationDataCollector realCollector = new EntryStateValidationDataCollector(
					entryState);
			realCollector.setValidationDataOptions(getValidationDataOptions());
			collector = realCollector;
		}
		// Collection happens before extension, so the subclass always receives ready data. The
		// cast to T below is unchecked and fails only when extend touches the entry.
		IExtendedValidationData extendedData = collector.collect();
		//
		extend((T) entryState.getEntry(), extendedData);
	}

	/**
	 * Perform the real signature extension. This usually requires some
	 * implementation specific extension mechanism.
	 * 
	 * @param entry
	 *            The signature container to be extended
	 * @param validationData
	 *            The {@link IExtendedValidationData}
	 * @throws IOException
	 *             In case of any error.
	 */
	protected abstract void extend(T entry,
			IExtendedValidationData validationData) throws IOException;

	public long getMaxSize() {
		return maxSize;
	}

	public Supplier<IValidationDataCollector> getValidationDataCollector() {
		return validationDataCollector;
	}

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	/*
	 * This implementation delegates the real extension to the
	 * {@link #extend(ISignatureContainerEntry, IExtendedValidationData)}.
	 */
	@Override
	public void process(ISignatureContainerBuilder builder, T entry,
			ISignatureData signatureData) throws SecurityApplicationException,
			IOException {
		// Validation data already present on the signature data is preferred over collecting it
		// again. Both adapter lookups pass null as the default, so a missing adapter just yields
		// null.
		IExtendedValidationData extendedData = AdapterTools
				.getAdapter(signatureData, IExtendedValidationData.class, null);
		if (extendedData == null) {
			IExtendedValidationDataSupport support = AdapterTools
					.getAdapter(signatureData,
							IExtendedValidationDataSupport.class, null);
			if (support != null) {
				extendedData = support.getExtendedValidationData();
			}
		}
		// Collection runs only when neither adapter supplied data. The supplier is tried first,
		// and an entry-based collector is the fallback.
		if (extendedData == null) {
			//
			IValidationDataCollector collector = null;
			if (getValidationDataCollector() != null) {
				collector = getValidationDataCollector().get();
			}
			if (collector == null) {
				EntryValidationDataCollector realCollector = new EntryValidationDataCollector(
						entry);
				realCollector
						.setValidationDataOptions(getValidationDataOptions());
				collector = realCollector;
			}
			extendedData = collector.collect();
		}
		//
		extend(entry, extendedData);
	}

	/**
	 * Set whether an error in the extension phase should fail the operation.
	 * <p>
	 * The default is false.
	 * 
	 * @param failOnError
	 *            The failOnError property to set.
	 */
	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	/**
	 * Set the maximum size of the LTV data to be added.
	 * <p>
	 * A value of -1 means unlimited size (the default).
	 * 
	 * @param maxSize
	 *            The maxSize to set.
	 */
	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Set the supplier function for {@link IValidationDataCollector}
	 * implementations used by this extender.
	 * <p>
	 * If set, these supplier will be used to collect validation data for the
	 * validation data extension. The collector obtained here will be used if no
	 * other {@link IExtendedValidationData} is provided by the signature data.
	 * 
	 * @param validationDataCollector
	 *            The validationDataCollector to set.
	 */
	public void setValidationDataCollector(
			Supplier<IValidationDataCollector> validationDataCollector) {
		this.validationDataCollector = validationDataCollector;
	}

	/**
	 * Set the initial set of {@link ValidationDataOptions}
	 * 
	 * @param validationDataOptions
	 *            The validationDataOptions to set.
	 */
	public void setValidationDataOptions(
			ValidationDataOptions validationDataOptions) {
		this.validationDataOptions = validationDataOptions;
	}

	protected IValidationState validate(ISignatureContainerEntry entry) {
		// Revocation checks follow the configured data options, so validation asks for the same
		// CRL/OCSP kinds that would be embedded.
		IArgs args = Args.create();
		args.put("checkCRL",
				getValidationDataOptions().isAddRevocationInfoTypeCrl());
		args.put("checkOCSP",
				getValidationDataOptions().isAddRevocationInfoTypeOcsp());
		args.put("ocspDepth", OCSPDepth.FULL);
		// Caching is turned off, so every call validates afresh.
		args.put("stateCachingStrategy",
				StateCachingStrategy.noCache());
		IValidationContext context = ValidationEnvironment.get()
				.getValidationContextFactory()
				.createValidationContext(args);

		//
		// build the parameters for the current signature entry to be reviewed
		//
		ValidationParameters parameters = new ValidationParameters();
		// Validation uses empty default parameters and null as the second argument.
		return context.getSignatureContainerEntryValidator().validate(entry,
				null,
				parameters);
	}

}
