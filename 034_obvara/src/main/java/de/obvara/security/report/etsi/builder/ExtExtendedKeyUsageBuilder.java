/*
 * Builds the extended key usage entry of the extended report from a raw certificate extension
 * value. The value is unwrapped and parsed as an ExtendedKeyUsage, and each key purpose OID
 * becomes one child element in the extended report namespace. Each child is named after its known
 * purpose, or Other for an unknown OID.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.ExtExtendedKeyUsageType;
import de.obvara.evr.v1_2.ExtensionBaseType;
import de.obvara.security.report.etsi.ETSIReportTools;

import jakarta.xml.bind.JAXBElement;

import javax.xml.namespace.QName;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class ExtExtendedKeyUsageBuilder extends CommonExtensionBuilder {

	public ExtExtendedKeyUsageBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	protected ExtensionBaseType basicBuild() throws BuilderException {
		// unwrapValue throws BuilderException if decoding fails; getInstance then reads the
		// sequence of key purpose OIDs.
		final ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(unwrapValue());
		final ExtExtendedKeyUsageType extension = EVR12F.createExtExtendedKeyUsageType();
		// The base build sets these two fields again after basicBuild returns, with the same
		// values.
		extension.setExtensionId(createObjectIdentifier(getOid()));
		extension.setCritical(isCritical());
		// Child elements keep the order in which the purposes appear in the extension.
		for (KeyPurposeId id : eku.getUsages()) {
			final JAXBElement<String> element = idToElement(id);
			extension.getServerAuthOrClientAuthOrCodeSigning().add(element);
		}
		return extension;
	}

	/**
	 * @see de.obvara.security.report.etsi.builder.CommonExtensionBuilder#getElementName()
	 */
	@Override
	protected String getElementName() {
		return "ExtendedKeyUsage";
	}

	protected JAXBElement<String> idToElement(KeyPurposeId id) {
		// Each recognised purpose maps to an element name. The chain compares OIDs for equality
		// and stops at the first match.
		String name = null;
		if (KeyPurposeId.id_kp_capwapAC.equals(id)) {
			name = "CapwapAC";
		} else if (KeyPurposeId.id_kp_capwapWTP.equals(id)) {
			name = "CapwapWTP";
		} else if (KeyPurposeId.id_kp_clientAuth.equals(id)) {
			name = "ClientAuth";
		} else if (KeyPurposeId.id_kp_codeSigning.equals(id)) {
			name = "CodeSigning";
		} else if (KeyPurposeId.id_kp_dvcs.equals(id)) {
			name = "Dvcs";
		} else if (KeyPurposeId.id_kp_eapOverLAN.equals(id)) {
			name = "EapOverLAN";
		} else if (KeyPurposeId.id_kp_eapOverPPP.equals(id)) {
			name = "EapOverPPP";
		} else if (KeyPurposeId.id_kp_emailProtection.equals(id)) {
			name = "EmailProtection";
		} else if (KeyPurposeId.id_kp_ipsecEndSystem.equals(id)) {
			name = "IpsecEndSystem";
		} else if (KeyPurposeId.id_kp_ipsecIKE.equals(id)) {
			name = "IpsecIKE";
		} else if (KeyPurposeId.id_kp_ipsecTunnel.equals(id)) {
			name = "IpsecTunnel";
		} else if (KeyPurposeId.id_kp_ipsecUser.equals(id)) {
			name = "IpsecUser";
		} else if (KeyPurposeId.id_kp_macAddress.equals(id)) {
			name = "MacAddress";
		} else if (KeyPurposeId.id_kp_msSGC.equals(id)) {
			name = "MsSGC";
		} else if (KeyPurposeId.id_kp_nsSGC.equals(id)) {
			name = "NsSGC";
		} else if (KeyPurposeId.id_kp_OCSPSigning.equals(id)) {
			name = "OCSPSigning";
		} else if (KeyPurposeId.id_kp_sbgpCertAAServerAuth.equals(id)) {
			name = "SbgpCertAAServerAuth";
		} else if (KeyPurposeId.id_kp_scvp_responder.equals(id)) {
			name = "Scvp_responder";
		} else if (KeyPurposeId.id_kp_scvpClient.equals(id)) {
			name = "ScvpClient";
		} else if (KeyPurposeId.id_kp_scvpServer.equals(id)) {
			name = "ScvpServer";
		} else if (KeyPurposeId.id_kp_serverAuth.equals(id)) {
			name = "ServerAuth";
		} else if (KeyPurposeId.id_kp_smartcardlogon.equals(id)) {
			name = "Smartcardlogon";
		} else if (KeyPurposeId.id_kp_timeStamping.equals(id)) {
			name = "TimeStamping";
		}
		String value = null;
		if (name == null) {
			name = "Other";
			value = id.getId();
		}
		// For a recognised purpose the value stays null, so that element has no text content.
		return new JAXBElement<>(new QName(ETSIReportTools.NS_ExtendedValidationReport_1_2, name), String.class, value);
	}

}
