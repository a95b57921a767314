/*
 * Spring component that lists the cryptdec factories of the global crypto environment. It also
 * encrypts a plain password with a cryptdec chosen by name and returns the result wrapped in a
 * Secret.
 */
package de.obvara.cloudsuite.gears.password.backend;

import de.obvara.tools.crypto.CryptoEnvironment;
import de.obvara.tools.crypto.ICryptdec;
import de.obvara.tools.crypto.ICryptdecFactory;
import de.obvara.tools.crypto.Secret;

import java.security.GeneralSecurityException;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("nls")
public class CtrlPassword {
	
	public Collection<ICryptdecFactory> getCryptDecs() {
		return CryptoEnvironment.get().getCryptdecFactories();
	}
	
	public Secret encrypt(String cryptDec, String plainPassword) throws GeneralSecurityException {
		ICryptdec createCryptdec = CryptoEnvironment.get().createCryptdec(cryptDec);
		// The password is passed on as a char array copied from the string.
		return Secret.hide(createCryptdec, plainPassword.toCharArray());
	}
	

}
