/*
 * Builds the signature attributes element of a validation report from one signature entry's
 * validation state. build appends, in order, the signed attributes, the unsigned ones, any
 * document timestamps set beforehand, and the optional reason, name and contact info. Each is a
 * named JAXB element in one shared list. Recognised attribute kinds get specialised types, and
 * when a specialised creator returns null the attribute falls back to a generic OtherAttribute.
 * Timestamps are emitted as references to validation objects kept in the validation object
 * context.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.SAOtherAttributeType;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.report.etsi.ETSIReportTools;
import de.obvara.security.report.etsi.EndorsementType;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.IOtherAttribute;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.ISignerAttributesV2Attribute;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.string.StringTools;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.util.List;

import javax.xml.namespace.QName;

import org.etsi.uri._019102.v1_2.AttributeBaseType;
import org.etsi.uri._019102.v1_2.SAOneSignerRoleType;
import org.etsi.uri._019102.v1_2.SASignerRoleType;
import org.etsi.uri._019102.v1_2.SATimestampType;
import org.etsi.uri._019102.v1_2.SignatureAttributesType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder to create {@link SignatureAttributesType} instances for
 * {@link ISignatureEntry} objects.
 *
 */
public class SignatureAttributesBuilder extends AbstractBuilder<SignatureAttributesType> {

	private static final Logger Log = LoggerFactory.getLogger(SignatureAttributesBuilder.class);

	/**
	 * Validation state of the signature entry: its entry supplies the attributes, and its
	 * timestamp states feed the signature timestamp.
	 */
	private IVSSignatureEntry state;

	/**
	 * Document-level timestamps to report as unsigned DocTimeStamp elements. This stays null
	 * unless it is set before build, and then none are added.
	 */
	private List<IVSTimestampEntry> documentTimestampStates;

	public SignatureAttributesBuilder(ValidationReportBuilderContext context, IVSSignatureEntry signatureEntryState) {
		super(context);
		this.state = signatureEntryState;
	}

	/**
	 * Wraps the attribute in a JAXBElement typed by its runtime class, so the list can hold
	 * differently named elements that share the base type.
	 */
	protected void addAttribute(QName attributeName, AttributeBaseType attribute,
			SignatureAttributesType resultAttributes) {
		JAXBElement attributeElement = new JAXBElement(attributeName, attribute.getClass(), attribute);
		resultAttributes.getSigningTimeOrSigningCertificateOrDataObjectFormat().add(attributeElement);
	}

	@Override
	public SignatureAttributesType build() throws BuilderException {
		var signatureAttributes = VR12F.createSignatureAttributesType();
		var entry = getState().getEntry();
		processAttributes(entry.getSignedAttributes(), true, signatureAttributes);
		processAttributes(entry.getUnsignedAttributes(), false, signatureAttributes);
		processDocumentTimestamps(getDocumentTimestampStates(), signatureAttributes);
		// Additional info is optional; an entry that does not adapt to IAdditionalInfoSet gets no
		// reason, name or contact info.
		var additionalInfoSet = AdapterTools.getAdapter(entry,
				IAdditionalInfoSet.class, null);
		if (additionalInfoSet != null) {
			processAdditionalInfos(additionalInfoSet, signatureAttributes);
		}
		return signatureAttributes;
	}

	protected AttributeBaseType createAttributeType(IAttribute attribute, boolean signed) {
		return null;
	}

	/**
	 * The timestamp's validation state goes through the same validation-object path that signature
	 * timestamps use.
	 */
	protected SATimestampType createDocumentTimestamp(IVSTimestampEntry timestampEntry) throws BuilderException {
		var timestampState = timestampEntry.getTimestampState();
		return createTimestamp(timestampState);
	}

	/**
	 * Create a nondescript {@link SAOtherAttributeType} instance.
	 *
	 * <p>
	 * Note: prefer creating more specific instances of higher qualification than
	 * SAOtherAttributeType in a derived class.
	 *
	 * @param iAttribute
	 * @return
	 * @throws BuilderException
	 */
	protected AttributeBaseType createOther(IAttribute iAttribute) throws BuilderException {
		// The OID becomes the type. For an IOtherAttribute each raw value is copied in index
		// order; any other attribute kind yields an entry with a type and no values.
		var attributeType = EVR12F.createSAOtherAttributeType();
		attributeType.setType(iAttribute.getOID());
		if (iAttribute instanceof IOtherAttribute otherAttribute) {
			for (var i = 0; i < otherAttribute.size(); i++) {
				attributeType.getValue().add(otherAttribute.getValue(i));
			}
		}
		return attributeType;
	}

	/**
	 * Only a single timestamp state can be matched to the attribute. With zero or two states this
	 * returns null, and processAttributes reports the attribute as OtherAttribute instead.
	 */
	protected SATimestampType createSignatureTimestamp(ISignatureTimestampAttribute iAttribute)
			throws BuilderException {
		if (getState().getTimestampStates().size() != 1) {
			return null;
		}
		var timestampState = getState().getTimestampStates().get(0);
		return createTimestamp(timestampState);
	}

	protected SASignerRoleType createSignerAttributes(ISignerAttributesAttribute iAttribute) throws BuilderException {
		return createSignerAttributes(iAttribute.getClaimedAttributes(), iAttribute.getCertifiedAttributes());
	}

	protected SASignerRoleType createSignerAttributes(ISignerAttributesV2Attribute iAttribute)
			throws BuilderException {
		return createSignerAttributes(iAttribute.getClaimedAttributes(), iAttribute.getCertifiedAttributes());
	}

	/**
	 * Claimed attributes are listed before certified ones, and each attribute of every attribute
	 * certificate becomes its own certified role. Returning null when nothing was collected makes
	 * processAttributes fall back to OtherAttribute instead of emitting an empty SignerRole.
	 */
	protected SASignerRoleType createSignerAttributes(IX509Attribute[] claimedAttributes,
			IX509AttributeCertificate[] certifiedAttributes) throws BuilderException {
		var signerRoles = VR12F.createSASignerRoleType();
		for (var claimedAttribute : claimedAttributes) {
			var signerRole = createSignerRole(claimedAttribute, EndorsementType.claimed);
			if (signerRole != null) {
				signerRoles.getRoleDetails().add(signerRole);
			}
		}
		for (var attributeCertificate : certifiedAttributes) {
			var attributes = attributeCertificate.getX509Attributes();
			for (var attribute : attributes) {
				var signerRole = createSignerRole(attribute, EndorsementType.certified);
				if (signerRole != null) {
					signerRoles.getRoleDetails().add(signerRole);
				}
			}
		}
		if (signerRoles.getRoleDetails().isEmpty()) {
			return null;
		}
		return signerRoles;
	}

	/**
	 * The endorsement type is written as the enum constant's name, so EndorsementType.claimed
	 * gives "claimed". The role is the attribute's string value.
	 */
	protected SAOneSignerRoleType createSignerRole(IX509Attribute attribute, EndorsementType endorsementType) {
		var signerRole = VR12F.createSAOneSignerRoleType();
		signerRole.setEndorsementType(endorsementType.name());
		signerRole.setRole(attribute.getStringValue());
		return signerRole;
	}

	/**
	 * The validation object is looked up by the timestamp state and built by VOTimestampBuilder
	 * when none exists yet. The time value is then read from that object's POE provisioning, which
	 * VOTimestampBuilder fills with the timestamp's generation time.
	 */
	protected SATimestampType createTimestamp(IVSTimestamp timestampState) throws BuilderException {
		var vo = getValidationObjectContext().getOrCreateValidationObject(timestampState,
				() -> delegateBuild(new VOTimestampBuilder(getContext(), timestampState)));
		var voReference = VR12F.createVOReferenceType();
		voReference.getVOReference().add(vo);

		var timestampType = VR12F.createSATimestampType();
		timestampType.setTimeStampValue(vo.getPOEProvisioning().getPOETime());
		timestampType.getAttributeObject().add(voReference);
		return timestampType;
	}

	public List<IVSTimestampEntry> getDocumentTimestampStates() {
		return documentTimestampStates;
	}

	private IVSSignatureEntry getState() {
		return state;
	}

	/**
	 * Each of the three values is added only when it is non-empty, and each one is flagged as
	 * signed.
	 */
	protected void processAdditionalInfos(IAdditionalInfoSet additionalInfoSet, SignatureAttributesType resultAttributes) {
		// reason
		var value = additionalInfoSet.getValue("Reason");
		if (!StringTools.isEmpty(value)) {
			var attribute = VR12F.createSAReasonType();
			attribute.setSigned(true);
			attribute.setReasonElement(value);
			var attributeName = new QName(ETSIReportTools.NS_ValidationReport_1_2, "Reason");
			addAttribute(attributeName, attribute, resultAttributes);
		}
		// name
		value = additionalInfoSet.getValue("Name");
		if (!StringTools.isEmpty(value)) {
			var attribute = VR12F.createSANameType();
			attribute.setSigned(true);
			attribute.setNameElement(value);
			var attributeName = new QName(ETSIReportTools.NS_ValidationReport_1_2, "Name");
			addAttribute(attributeName, attribute, resultAttributes);
		}
		// contactInfo
		value = additionalInfoSet.getValue("ContactInfo");
		if (!StringTools.isEmpty(value)) {
			var attribute = VR12F.createSAContactInfoType();
			attribute.setSigned(true);
			attribute.setContactInfoElement(value);
			var attributeName = new QName(ETSIReportTools.NS_ValidationReport_1_2, "ContactInfo");
			addAttribute(attributeName, attribute, resultAttributes);
		}
	}

	/**
	 * A null map, such as an entry without unsigned attributes, adds nothing.
	 */
	protected void processAttributes(IAttributeMap attributes, boolean signed, SignatureAttributesType resultAttributes) {
		if (attributes == null) {
			return;
		}
		// attributeName is reassigned on every path that keeps an attribute, so no name carries
		// over from an earlier iteration.
		QName attributeName = null;
		for (var oid : attributes.getOIDs()) {
			IAttribute iAttribute;
			try {
				iAttribute = attributes.get(oid);
			} catch (IOException e) {
				// An attribute that fails to decode is logged and dropped, so one bad attribute
				// does not stop the rest from being reported.
				Log.debug("Undecodable attribute {}: {}", oid, e.getMessage());
				continue;
			}
			AttributeBaseType attribute = null;
			if (iAttribute instanceof ISignatureTimestampAttribute) {
				attribute = createSignatureTimestamp((ISignatureTimestampAttribute) iAttribute);
				attributeName = new QName(ETSIReportTools.NS_ValidationReport_1_2, "SignatureTimeStamp"); //$NON-NLS-1$
			} else if (iAttribute instanceof ISignerAttributesAttribute) {
				attribute = createSignerAttributes((ISignerAttributesAttribute) iAttribute);
				attributeName = new QName(ETSIReportTools.NS_ValidationReport_1_2, "SignerRole"); //$NON-NLS-1$
			} else if (iAttribute instanceof ISignerAttributesV2Attribute) {
				attribute = createSignerAttributes((ISignerAttributesV2Attribute) iAttribute);
				attributeName = new QName(ETSIReportTools.NS_ValidationReport_1_2, "SignerRole"); //$NON-NLS-1$
			}
			// Reached for unrecognised attributes and whenever a specialised creator returned
			// null. OtherAttribute uses the extended report namespace, not the validation report
			// one.
			if (attribute == null) {
				attribute = createOther(iAttribute);
				attributeName = new QName(ETSIReportTools.NS_ExtendedValidationReport_1_2, "OtherAttribute"); //$NON-NLS-1$
			}
			// The signed flag is set here for every attribute after it is created, so the creators
			// need not know whether it came from the signed or the unsigned set.
			attribute.setSigned(signed);
			addAttribute(attributeName, attribute, resultAttributes);
		}
	}

	protected void processDocumentTimestamps(List<IVSTimestampEntry> documentTimestampStates,
			SignatureAttributesType resultAttributes) {
		if (documentTimestampStates == null) {
			return;
		}
		for (var documentTimestampState : documentTimestampStates) {
			AttributeBaseType attribute = createDocumentTimestamp(documentTimestampState);
			// Document timestamps are flagged unsigned and named DocTimeStamp in the validation
			// report namespace.
			attribute.setSigned(false);
			JAXBElement attributeElement = new JAXBElement(new QName(ETSIReportTools.NS_ValidationReport_1_2, "DocTimeStamp"), //$NON-NLS-1$
					attribute.getClass(), attribute);
			resultAttributes.getSigningTimeOrSigningCertificateOrDataObjectFormat().add(attributeElement);
		}
	}

	/**
	 * Must be called before build for document timestamps to appear in the result.
	 */
	public void setDocumentTimestampStates(List<IVSTimestampEntry> documentTimestampStates) {
		this.documentTimestampStates = documentTimestampStates;
	}
}
