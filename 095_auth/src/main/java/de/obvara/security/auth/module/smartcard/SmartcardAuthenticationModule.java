/*
 * Configures the smartcard module. init builds the SmartcardCredentialSpec read by
 * SmartcardAuthenticationContext and always installs a SmartcardCredentialVerifier for it.
 * createContext gives each subject a new context.
 */
package de.obvara.security.auth.module.smartcard;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.tools.functor.ArgTools;

import jakarta.annotation.PostConstruct;

import javax.security.auth.Subject;

/**
 * A module that can authenticate clients using Smartcards.
 *
 */
public class SmartcardAuthenticationModule extends CommonAuthenticationModule {

	/**
	 * Path segment of the private smartcard page; defaults to auth.
	 */
	private String uiPath;

	public SmartcardAuthenticationModule() {
		uiPath = "auth";
	}

	public IAuthenticationContext createContext(Subject subject) {
		return new SmartcardAuthenticationContext(this, subject);
	}

	public String getUiPath() {
		return uiPath;
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();

		String label = ArgTools.getString(getArgs(), "label", getId());
		String purpose = ArgTools.getString(getArgs(), "purpose", null);
		// Unlike the PIN module, privateUi defaults to true here, so the redirect page is used
		// unless configured off.
		boolean privateUi = ArgTools.getBoolStrict(getArgs(), "privateUi", true);
		SmartcardCredentialSpec specSmartcard = new SmartcardCredentialSpec(label, privateUi);
		specSmartcard.setPurpose(purpose);
		setCredentialSpec(specSmartcard);

		setCredentialVerifier(new SmartcardCredentialVerifier(specSmartcard));

	}

	public void setUiPath(String uiPath) {
		this.uiPath = uiPath;
	}

}
