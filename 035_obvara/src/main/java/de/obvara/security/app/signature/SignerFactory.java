/*
 * Factory for ISigner instances. The constructor sets the application type, which getResultType
 * also reports.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.common.ApplicationFactory;

public class SignerFactory extends ApplicationFactory<ISigner> {

	public SignerFactory() {
		super();
		setApplicationType(ISigner.class);
	}

	@Override
	public Class<ISigner> getResultType() {
		return ISigner.class;
	}

}
