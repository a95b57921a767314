/*
 * Fallback extension builder that copies the raw extension bytes into a generic entry named
 * Extension. It does no decoding and leaves the OID and critical flag to the base build.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.evr.v1_2.ExtGenericType;
import de.obvara.evr.v1_2.ExtensionBaseType;

public class ExtGenericBuilder extends CommonExtensionBuilder {

	public ExtGenericBuilder(ValidationReportBuilderContext context) {
		super(context);
	}

	@Override
	protected ExtensionBaseType basicBuild() throws BuilderException {
		final ExtGenericType extension = EVR12F.createExtGenericType();
		extension.setValue(getValue());
		return extension;
	}

	@Override
	protected String getElementName() {
		return "Extension";
	}

}
