/*
 * Carries the parameters a client sends with setSignerParameters: certificate path, algorithm
 * names, an optional algorithm parameter spec and a card serial number. The Jackson annotation
 * lets JSON with extra properties still bind to it. create reads the same five fields from IArgs.
 */
package de.obvara.security.device.bridge.app.signature;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BridgeSignerParams {

	/**
	 * Null or empty args give null rather than an object, and BridgeSigner rejects that as "signer
	 * parameters required". Each missing key leaves its field null.
	 */
	public static BridgeSignerParams create(IArgs args) {
		if ((args == null) || (args.size() == 0)) {
			return null;
		}
		BridgeSignerParams result = new BridgeSignerParams();
		result.setAlgorithmParameterSpec(ArgTools.getArgs(args, "algorithmParameterSpec", null));
		result.setCardSerialNumber(ArgTools.getString(args, "cardSerialNumber", null));
		// Entries are Base64 certificate strings. BridgeSigner parses only the first one.
		result.setCertificatePath(ArgTools.getList(args, "certificatePath", null));
		result.setEncryptionAlgorithm(ArgTools.getString(args, "encryptionAlgorithm", null));
		result.setHashAlgorithm(ArgTools.getString(args, "hashAlgorithm", null));
		return result;
	}

	/**
	 * Converted by AlgorithmTools into a Java algorithm parameter spec; failures surface as
	 * "algorithmParameterSpec invalid".
	 */
	private IArgs algorithmParameterSpec;

	private String cardSerialNumber;

	private String encryptionAlgorithm;

	private String hashAlgorithm;

	private List<String> certificatePath;

	public IArgs getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	public List<String> getCertificatePath() {
		return certificatePath;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setAlgorithmParameterSpec(IArgs algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	public void setCardSerialNumber(String cardSerialNumber) {
		this.cardSerialNumber = cardSerialNumber;
	}

	public void setCertificatePath(List<String> certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

}
