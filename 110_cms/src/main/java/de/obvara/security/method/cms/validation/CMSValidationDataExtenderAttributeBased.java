/*
 * Stores certificates, CRLs and OCSP responses from extended validation data as unsigned
 * attributes of the signer info instead of in the SignedData sets. extend handles revocation
 * values first, then certificate values. For each kind, a lazy supplier finds or creates the
 * matching unsigned attribute, decodes its current contents into the caller's sets of existing
 * items, and returns the value object that new items are appended to. The loops call get() before
 * every membership test, so the attribute is created as soon as the validation data holds at least
 * one item of that kind, even when every item is then skipped as already present.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.cms.attr.AttributeCertificateValues;
import de.obvara.asn1.cms.attr.AttributeRevocationValues;
import de.obvara.asn1.cms.attr.CertificateValues;
import de.obvara.asn1.cms.attr.RevocationValues;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.signature.CommonValidationDataExtender;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.method.cms.attribute.decoder.CertificateValuesDecoder;
import de.obvara.security.method.cms.attribute.decoder.RevocationValuesDecoder;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.exception.ExceptionTools;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Supplier;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Extend validation data in an unsigned attribute based manner.
 * 
 */
public class CMSValidationDataExtenderAttributeBased extends
		CommonValidationDataExtender<CMSSignatureEntry> {

	/**
	 * The existing set is seeded only from the decoded attribute, not from the certificates in the
	 * SignedData.
	 */
	protected Supplier<CertificateValues> createCertificateValuesSupplier(
			final CMSSignatureEntry entry, final HashSet<IX509PublicKeyCertificate> existingCertificates) {
		return new Supplier<CertificateValues>() {

			private CertificateValues certificateValues;

			@Override
			public CertificateValues get() {
				if (certificateValues == null) {
					try {
						AttributeCertificateValues attrCertValues = createUnsignedAttribute(entry,
								AttributeCertificateValues.FACTORY);
						ICertificateValuesAttribute decodedAttribute = new CertificateValuesDecoder().decodeAttribute(attrCertValues);
						if (decodedAttribute != null) {
							// The set is filled here as a side effect; callers run get() before
							// testing membership so the attribute's contents are known.
							existingCertificates.addAll(Arrays.asList(decodedAttribute.getCertificateValues()));
						}
						// If the attribute has no value yet, for example because
						// createUnsignedAttribute just created it, an empty CertificateValues is
						// created and attached as its value so later additions land inside the
						// attribute.
						certificateValues = attrCertValues.getCertificateValues();
						if (certificateValues == null) {
							certificateValues = CertificateValues.FACTORY.createNew();
							attrCertValues.addAttrValue(certificateValues);
						}
					} catch (Exception e) {
						// get() cannot throw checked exceptions, so decoding failures are wrapped
						// here and the IOException is recovered in extend.
						throw ExceptionTools.wrapTyped(e, IOException.class);
					}
				}
				return certificateValues;
			}
		};
	}

	/**
	 * Mirrors the certificate supplier; a single decode of the revocation-values attribute fills
	 * both the CRL set and the OCSP set, because both kinds share that one attribute.
	 */
	protected Supplier<RevocationValues> createRevocationValuesSupplier(final CMSSignatureEntry entry,
			final HashSet<IX509CRL> existingCRLs, final HashSet<IOCSPResponse> existingOCSPs) {
		return new Supplier<RevocationValues>() {

			private RevocationValues revocValues;

			@Override
			public RevocationValues get() {
				if (revocValues == null) {
					try {
						AttributeRevocationValues attrRevocValues = createUnsignedAttribute(entry,
								AttributeRevocationValues.FACTORY);
						IRevocationValuesAttribute decodedAttribute = new RevocationValuesDecoder()
								.decodeAttribute(attrRevocValues);
						if (decodedAttribute != null) {
							existingCRLs.addAll(Arrays.asList(decodedAttribute.getCRLs()));
							existingOCSPs.addAll(Arrays.asList(decodedAttribute.getOCSPs()));
						}
						revocValues = attrRevocValues.getRevocationValues();
						if (revocValues == null) {
							revocValues = RevocationValues.FACTORY.createNew();
							attrRevocValues.addAttrValue(revocValues);
						}
					} catch (Exception e) {
						throw ExceptionTools.wrapTyped(e, IOException.class);
					}
				}
				return revocValues;
			}
		};
	}

	/**
	 * Finds or creates the attribute of the factory's attribute type, and also creates the
	 * unsigned-attributes container when the signer info has none. The result is factory.create
	 * applied to the found attribute, which gives the typed view the callers need. The signer info
	 * is changed in place, so this has side effects even when the caller then adds nothing.
	 */
	protected <T extends Attribute> T createUnsignedAttribute(CMSSignatureEntry entry, Attribute.Factory<T> factory) {
		SignerInfo signerInfo = entry.getSignerInfo();
		UnsignedAttributes unsignedAttrs = signerInfo.getUnsignedAttrs();
		if (unsignedAttrs == null) {
			unsignedAttrs = UnsignedAttributes.FACTORY.createNew();
			signerInfo.setUnsignedAttrs(unsignedAttrs);
		}
		// Looking up by type first means a repeated call for the same type reuses the attribute
		// added earlier instead of adding another one.
		Attribute attribute = unsignedAttrs.get(factory.getAttributeType());
		if (attribute == null) {
			attribute = factory.createNew();
			unsignedAttrs.add(attribute);
		}
		return factory.create(attribute);
	}

	@Override
	protected void extend(CMSSignatureEntry entry, IExtendedValidationData validationData) throws IOException {
		try {
			// Revocation values are written before certificate values, and each pass finds or
			// creates its own attribute.
			extendRevocationValues(entry, validationData);
			extendCertificateValues(entry, validationData);
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e, IOException.class);
		}
	}

	protected void extendCertificateValues(CMSSignatureEntry entry, IExtendedValidationData validationData)
			throws IOException {
		// Starts empty; the supplier's first get() fills it from the existing attribute.
		HashSet<IX509PublicKeyCertificate> existingCertificates = new HashSet<IX509PublicKeyCertificate>();
		Supplier<CertificateValues> supplier = createCertificateValuesSupplier(entry,
				existingCertificates);
		validationData.getCertificates().forEach(c -> {
			try {
				supplier.get();
				if (!existingCertificates.contains(c)) {
					// Certificates go in as generic ASN.1 primitives parsed from their encoding,
					// unlike the typed Certificate objects used for the SignedData set.
					ASN1Primitive asn1Certificate = ASN1Tools.create(c.getEncoded());
					supplier.get().add(asn1Certificate);
				}
			} catch (Exception e) {
				throw ExceptionTools.wrapTyped(e, IOException.class);
			}
		});
	}

	protected void extendRevocationValues(CMSSignatureEntry entry, IExtendedValidationData validationData)
			throws IOException {
		HashSet<IX509CRL> existingCRLs = new HashSet<IX509CRL>();
		HashSet<IOCSPResponse> existingOCSPs = new HashSet<IOCSPResponse>();

		Supplier<RevocationValues> supplier = createRevocationValuesSupplier(entry, existingCRLs, existingOCSPs);

		validationData.getCRLs().forEach(crl -> {
			try {
				supplier.get();
				if (!existingCRLs.contains(crl)) {
					ASN1Primitive asn1Crl = ASN1Tools.create(crl.getEncoded());
					// CRLs and OCSP responses are added to the same RevocationValues object,
					// through addCRL and addOCSP respectively.
					supplier.get().addCRL(asn1Crl);
				}
			} catch (Exception e) {
				throw ExceptionTools.wrapTyped(e, IOException.class);
			}
		});

		validationData.getOCSPResponses().forEach(ocsp -> {
			try {
				supplier.get();
				if (!existingOCSPs.contains(ocsp)) {
					ASN1Primitive asn1Ocsp = ASN1Tools.create(ocsp.getEncoded());
					supplier.get().addOCSP(asn1Ocsp);
				}
			} catch (Exception e) {
				throw ExceptionTools.wrapTyped(e, IOException.class);
			}
		});
	}
}
