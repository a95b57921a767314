/*
 * Maps an X.509 key usage extension onto the report's key usage element. The raw value is
 * unwrapped and parsed by BouncyCastle, and each of the nine usage flags becomes a boolean field,
 * stored next to the extension OID and its criticality.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.ExtensionBaseType;

import org.bouncycastle.asn1.x509.KeyUsage;

public class ExtKeyUsageBuilder extends CommonExtensionBuilder {

	public ExtKeyUsageBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	protected ExtensionBaseType basicBuild() throws BuilderException {
		var keyUsage = KeyUsage.getInstance(unwrapValue());
		var extension = EVR12F.createExtKeyUsageType();
		extension.setExtensionId(createObjectIdentifier(getOid()));
		extension.setCritical(isCritical());
		// The masks match the BouncyCastle KeyUsage constants. For example, cRLSign is 1 << 1 =
		// 0x02, and decipherOnly is 1 << 15 because it is the ninth bit and lies in the second
		// byte.
		extension.setCRLSign(keyUsage.hasUsages(1 << 1));
		extension.setDataEncipherment(keyUsage.hasUsages(1 << 4));
		extension.setDecipherOnly(keyUsage.hasUsages(1 << 15));
		extension.setDigitalSignature(keyUsage.hasUsages(1 << 7));
		extension.setEncipherOnly(keyUsage.hasUsages(1));
		extension.setKeyAgreement(keyUsage.hasUsages(1 << 3));
		extension.setKeyCertSign(keyUsage.hasUsages(1 << 2));
		extension.setKeyEncipherment(keyUsage.hasUsages(1 << 5));
		extension.setNonRepudiation(keyUsage.hasUsages(1 << 6));
		return extension;
	}

	@Override
	protected String getElementName() {
		return "KeyUsage";
	}

}
