/*
 * Signing application for this card. initialize restricts the hash algorithms to SHA-256, SHA-384
 * and SHA-512 and defaults to SHA-512. createDefaultMechanism builds a "dst" mechanism that
 * depends on the key's algorithm. basicSign detects a mechanism and, for RSA keys only, sends a
 * JCOP sign command whose input comes from createPSOInput and returns the response data. ECDSA
 * keys get a default mechanism, but basicSign rejects them.
 */
package de.obvara.security.smartcard.product.uacard.v1;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.jcop.JcopCmdSign;

import jakarta.annotation.PostConstruct;

import java.util.Arrays;
import java.util.List;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	final static private List<String> DIGEST_ALGORITHMS = Arrays.asList(
			"SHA-256", "SHA-384", "SHA-512");

	public AdvSignApp() {
		super();
	}

	@Override
	protected void basicResetFileSystem() throws CardApplicationException {
		try {
			CardFileSelector appDfSelector = getCardInfo().lookupFileSelector("DF.APP");
			// A failed selection is swallowed, so resetting the file system never throws.
			getFileSystem().selectDf(appDfSelector, false);
		} catch (Exception e) {
		}
	}

	@Override
	protected void basicResetSecurityStateCard() {
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for " + getHashAlgorithmName());
		}
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(encryptionAlgorithmName)) {
			return cmdSign(data, mechanism).getData();
		}
		// Every algorithm other than RSA ends here, ECDSA included.
		throw new CardApplicationException("encryption algorithm " + encryptionAlgorithmName + " not supported");
	}

	protected ResponseAPDU cmdSign(byte[] data, IMechanism mechanism) throws CardApplicationException {
		JcopCmdSign pso = getCommand(JcopCmdSign.class);
		byte[] psoData = createPSOInput(data, mechanism);
		RequestAPDU req = pso.createSign(1, 0x40, psoData);
		return sendRequest(pso, req);
	}

	@Override
	protected IMechanism createDefaultMechanism() {
		String encryptionAlgorithmName = getEncryptionAlgorithmName();
		if ("RSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism("dst");
			tmpMech.setHashAlgorithmNames(DIGEST_ALGORITHMS);
			tmpMech.setOperation("DST");
			tmpMech.setInputEncodingAlgorithmName("Raw");
			// RSA takes raw input and produces PSS-encoded output. The ECDSA mechanism below sets
			// no encodings.
			tmpMech.setOutputEncodingAlgorithmName("PSS");
			return tmpMech;
		}
		if ("ECDSA".equals(encryptionAlgorithmName)) {
			Mechanism tmpMech = new Mechanism("dst");
			tmpMech.setHashAlgorithmNames(DIGEST_ALGORITHMS);
			tmpMech.setOperation("DST");
			return tmpMech;
		}
		// Algorithms other than RSA and ECDSA get no default mechanism.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS);
		// This runs after the parent setup, so these settings replace whatever it chose.
		setHashAlgorithmName("SHA-512");
	}

}
