/*
 * Configures the PIN module from its arguments. init builds the PinCredentialSpec that
 * PinAuthenticationContext reads, and installs a StaticPinCredentialVerifier when a PIN is
 * configured. createContext gives each subject a new PinAuthenticationContext.
 */
package de.obvara.security.auth.module.pin;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;

import jakarta.annotation.PostConstruct;

import javax.security.auth.Subject;

/**
 * A module that can authenticate clients using PIN.
 *
 */
public class PinAuthenticationModule extends CommonAuthenticationModule {

	/**
	 * Path segment under which the private PIN page lives; defaults to auth.
	 */
	private String uiPath;

	public PinAuthenticationModule() {
		uiPath = "auth";
	}

	public IAuthenticationContext createContext(Subject subject) {
		return new PinAuthenticationContext(this, subject);
	}

	public String getUiPath() {
		return uiPath;
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// label falls back to the module id, while privateUi and oob default to false.
		String label = ArgTools.getString(getArgs(), "label", getId());
		String purpose = ArgTools.getString(getArgs(), "purpose", null);
		boolean privateUi = ArgTools.getBoolStrict(getArgs(), "privateUi", false);
		boolean oob = ArgTools.getBoolStrict(getArgs(), "oob", false);
		PinCredentialSpec spec = new PinCredentialSpec(label, oob, privateUi);
		spec.setPurpose(purpose);
		setCredentialSpec(spec);

		// The PIN is read from pin first, and from value only if that is empty; with neither set,
		// no verifier is installed here.
		Secret value = ArgTools.getSecretHide(getArgs(), "pin", null);
		if (CryptoTools.isEmpty(value)) {
			value = ArgTools.getSecretParse(getArgs(), "value", null);
		}
		if (!CryptoTools.isEmpty(value)) {
			setCredentialVerifier(new StaticPinCredentialVerifier(spec, value));
		}
	}

	public void setUiPath(String uiPath) {
		this.uiPath = uiPath;
	}

}
