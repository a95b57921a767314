/*
 * Embeds validation material into an XML signature's unsigned signature properties. An entry is
 * first validated, with CRL and OCSP checking set from the configured revocation info type. Two
 * collectors built on the resulting state then gather signature data and timestamp data in turn.
 * Each batch is written by encoders that receive an XMLCryptoContext carrying the signature entry
 * and the current validation data under private keys. The validation data is replaced before each
 * batch, so it must be put before its encoders run.
 */
package de.obvara.security.method.xml.verification;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.CommonValidationDataCollector;
import de.obvara.security.app.validation.common.EntryStateValidationDataCollector;
import de.obvara.security.app.validation.common.StateCachingStrategy;
import de.obvara.security.method.xades.properties.CertificateValuesEncoder;
import de.obvara.security.method.xades.properties.RevocationValuesEncoder;
import de.obvara.security.method.xades.properties.TimeStampValidationDataEncoder;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilder;
import de.obvara.security.method.xml.spec.XAdESBaseline;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;

public class XMLValidationDataExtender extends CommonValidationDataExtender<XMLSignatureEntry> {

	/**
	 * Private identity keys, so these context entries cannot collide with keys that other code
	 * puts into the same context.
	 */
	private static final Object OBJ_VALIDATION_DATA = new Object();

	private static final Object OBJ_SIGNATURE_ENTRY = new Object();

	public static IExtendedValidationData getExtendedValidationData(XMLCryptoContext context) {
		// Returns null when nothing has been put under the key.
		return (IExtendedValidationData) context.get(OBJ_VALIDATION_DATA);
	}

	public static XMLSignatureEntry getSignatureEntry(XMLCryptoContext context) {
		return (XMLSignatureEntry) context.get(OBJ_SIGNATURE_ENTRY);
	}

	public static void putExtendedValidationData(XMLCryptoContext context, IExtendedValidationData validationData) {
		context.put(OBJ_VALIDATION_DATA, validationData);
	}

	public static void putSignatureEntry(XMLCryptoContext context, XMLSignatureEntry signatureEntry) {
		context.put(OBJ_SIGNATURE_ENTRY, signatureEntry);
	}

	protected XMLCryptoContext createCryptoContext() {
		// DOMCryptoContext has a protected constructor, hence the empty anonymous subclass.
		return new DOMCryptoContext() {
		};
	}

	@Override
	public void extend(IVSSignatureContainerEntry containerEntry) throws GeneralSecurityException, IOException {
		// The entry must be an XMLSignatureEntry, or the cast throws. The container entry itself
		// is passed on as the validation state, and a fresh crypto context is used rather than a
		// builder's.
		ISignatureContainerEntry signatureEntry = (ISignatureContainerEntry) containerEntry.getEntry();

		XMLSignatureEntry xmlSignatureEntry = (XMLSignatureEntry) signatureEntry;
		extend(createCryptoContext(), xmlSignatureEntry, containerEntry);
	}

	protected void extend(final XMLCryptoContext cryptoContext,
			final java.util.function.Supplier<org.w3c.dom.Element> parentElementSupplier,
			CertificateValuesEncoder encoder) throws MarshalException {
		// The supplier is wrapped so the encoder resolves the parent element only when it calls
		// get; the two overloads below follow the same shape.
		encoder.marshal(null, cryptoContext, () -> parentElementSupplier.get());
	}

	protected void extend(final XMLCryptoContext cryptoContext,
			final java.util.function.Supplier<org.w3c.dom.Element> parentElementSupplier,
			RevocationValuesEncoder encoder) throws MarshalException {
		encoder.marshal(null, cryptoContext, () -> parentElementSupplier.get());
	}

	protected void extend(final XMLCryptoContext cryptoContext,
			final java.util.function.Supplier<org.w3c.dom.Element> parentElementSupplier,
			TimeStampValidationDataEncoder encoder) throws MarshalException {
		encoder.marshal(null, cryptoContext, () -> parentElementSupplier.get());
	}

	protected void extend(XMLCryptoContext crypoContext, XMLSignatureEntry signatureEntry, IValidationState state)
			throws IOException {
		// The entry goes into the context before any encoder runs.
		putSignatureEntry(crypoContext, signatureEntry);

		// use XAdES Baseline to retrieve the structure for unsigned properties
		final Supplier<Element> qualifyingPropertiesSupplier = XAdESBaseline
				.getQualifyingPropertiesSupplier(signatureEntry::getSignatureElement);
		final java.util.function.Supplier<org.w3c.dom.Element> unsignedPropertiesSupplier = XAdESBaseline
				.getUnsignedPropertiesSupplier(qualifyingPropertiesSupplier, null);
		final Supplier<Element> unsignedSignaturePropertiesSupplier = XAdESBaseline
				.getUnsignedSignaturePropertiesSupplier(unsignedPropertiesSupplier, null);

		try {
			{
				// The first pass collects signature data only, with the configured revocation
				// depth and type, and writes certificate and revocation values.
				CommonValidationDataCollector collector = new EntryStateValidationDataCollector(state);
				collector.setRevocationInfoDepth(getRevocationInfoDepth());
				collector.setRevocationInfoType(getRevocationInfoType());
				collector.setCollectSignatureData(true);
				collector.setCollectTimestampData(false);
				extendSignatureData(crypoContext, collector.collect(), unsignedSignaturePropertiesSupplier);
			}
			{
				// The second pass collects timestamp data only, from the same state; its
				// validation data replaces the first batch in the context before the timestamp
				// encoder runs.
				CommonValidationDataCollector collector = new EntryStateValidationDataCollector(state);
				collector.setRevocationInfoDepth(getRevocationInfoDepth());
				collector.setRevocationInfoType(getRevocationInfoType());
				collector.setCollectSignatureData(false);
				collector.setCollectTimestampData(true);
				extendTimestampData(crypoContext, collector.collect(), unsignedSignaturePropertiesSupplier);
			}
		} catch (MarshalException ex) {
			// A marshalling failure leaves this method as an IOException with the original
			// exception as cause.
			throw new IOException(ex);
		}
	}

	@Override
	protected void extend(XMLSignatureEntry signatureEntry, IExtendedValidationData validationData) throws IOException {
		// not used
	}

	protected void extendSignatureData(final XMLCryptoContext cryptoContext, IExtendedValidationData validationData,
			final java.util.function.Supplier<org.w3c.dom.Element> parentElementSupplier)
			throws IOException, MarshalException {
		// Both encoders get the same validation data; certificate values are written before
		// revocation values.
		putExtendedValidationData(cryptoContext, validationData);

		extend(cryptoContext, parentElementSupplier, new CertificateValuesEncoder());
		extend(cryptoContext, parentElementSupplier, new RevocationValuesEncoder());
	}

	protected void extendTimestampData(final XMLCryptoContext cryptoContext, IExtendedValidationData validationData,
			final java.util.function.Supplier<org.w3c.dom.Element> parentElementSupplier)
			throws IOException, MarshalException {
		putExtendedValidationData(cryptoContext, validationData);

		extend(cryptoContext, parentElementSupplier, new TimeStampValidationDataEncoder());
	}

	/**
	 * This algorithm: <br>
	 * - validates all certificates and revocation resources in the signature entry
	 * <br>
	 * - provides the collected validation data to the signature building process
	 * that the data is encoded <br>
	 * 
	 * @param builderImpl
	 * @param entry
	 * @throws SecurityApplicationException
	 * @throws IOException
	 */
	@Override
	public void process(Object builderImpl, ISignatureContainerEntry entry)
			throws SecurityApplicationException, IOException {

		// Validation must run first because its state feeds the collectors. builderImpl must be an
		// IXMLSignatureContainerBuilder, and its crypto context receives the added data.
		IValidationState state = validate(entry);
		extend(((IXMLSignatureContainerBuilder) builderImpl).getCryptoContext(), (XMLSignatureEntry) entry, state);
	}

	protected IValidationState validate(ISignatureContainerEntry entry) {
		IArgs contextArgs = Args.create();
		RevocationInfoType infoType = getRevocationInfoType();

		// CRL checking is on for ANY or CRL, and OCSP checking for ANY or OCSP; e.g. OCSP alone
		// gives checkCRL false and checkOCSP true.
		contextArgs.put("checkCRL",
				infoType == RevocationInfoType.ANY || infoType == RevocationInfoType.CRL);
		contextArgs.put("checkOCSP",
				infoType == RevocationInfoType.ANY || infoType == RevocationInfoType.OCSP);
		contextArgs.put("ocspDepth", OCSPDepth.FULL);
		// Full OCSP depth and no state caching, so the returned state comes from a fresh
		// validation run.
		contextArgs.put("stateCachingStrategy",
				StateCachingStrategy.noCache());
		IValidationContext validationContext = ValidationContextFactory.get()
				.createValidationContext(contextArgs);
		ValidationParameters parameters = new ValidationParameters();
		// The entry is validated with default ValidationParameters and null as the second
		// argument.
		IValidationState state = validationContext.getSignatureContainerEntryValidator().validate(entry, null,
				parameters);
		return state;
	}
}
