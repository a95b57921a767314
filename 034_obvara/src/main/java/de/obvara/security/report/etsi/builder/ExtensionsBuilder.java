/*
 * Turns the extension set of an X.509 object into the report's extensions element, with one child
 * per extension OID. Each OID goes to a key usage builder, an extended key usage builder or a
 * generic one. That builder gets the OID, the criticality and the raw value, and then runs through
 * delegateBuild.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.ExtensionBaseType;
import de.obvara.evr.v1_2.ExtensionsType;
import de.obvara.security.validation.IValidationState;

import jakarta.xml.bind.JAXBElement;

import java.security.cert.X509Extension;

/**
 * Builder instance for {@link ExtensionsType}.
 *
 */
class ExtensionsBuilder extends AbstractBuilder<ExtensionsType> {

	private final X509Extension x509Extensions;

	private final IValidationState targetState;

	public ExtensionsBuilder(ValidationReportBuilderContext context, X509Extension x509Extensions,
			IValidationState targetState) {
		super(context);
		this.x509Extensions = x509Extensions;
		this.targetState = targetState;
	}

	@Override
	public ExtensionsType build() throws BuilderException {
		var extensionsType = EVR12F.createExtensionsType();
		if (x509Extensions.getCriticalExtensionOIDs() == null) {
			// a certificate without extensions gives null for both OID sets
			return extensionsType;
		}
		// Critical extensions are added before non-critical ones, so every critical entry comes
		// ahead of the non-critical entries in the output list.
		for (var oid : x509Extensions.getCriticalExtensionOIDs()) {
			var extension = createExtension(oid, true);
			extensionsType.getExtensionOrKeyUsageOrExtendedKeyUsage().add(extension);
		}
		for (var oid : x509Extensions.getNonCriticalExtensionOIDs()) {
			var extension = createExtension(oid, false);
			extensionsType.getExtensionOrKeyUsageOrExtendedKeyUsage().add(extension);
		}
		return extensionsType;
	}

	/**
	 * Any OID other than these two goes to the generic builder, so unrecognised extensions still
	 * appear in the report.
	 */
	protected CommonExtensionBuilder createBuilder(String oid) {
		return switch (oid) {
			// extended key usage
			case "2.5.29.37" -> new ExtExtendedKeyUsageBuilder(getContext());
			// key usage
			case "2.5.29.15" -> new ExtKeyUsageBuilder(getContext());
			default -> new ExtGenericBuilder(getContext());
		};
	}

	private JAXBElement<? extends ExtensionBaseType> createExtension(String oid, boolean critical)
			throws BuilderException {
		var builder = createBuilder(oid);
		builder.setOid(oid);
		builder.setCritical(critical);
		// Under the X509Extension contract this is the DER-encoded OCTET STRING that wraps the
		// extension value, which ExtKeyUsageBuilder unwraps before parsing.
		var extensionValue = x509Extensions.getExtensionValue(oid);
		builder.setValue(extensionValue);
		return delegateBuild(builder);
	}

}
