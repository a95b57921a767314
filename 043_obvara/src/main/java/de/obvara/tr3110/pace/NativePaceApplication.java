/*
 * Runs the PACE protocol natively against a card and, on success, switches the card transmitter to
 * secure messaging. perform() reads the card's PACE parameters, selects the security environment,
 * then runs four General Authenticate exchanges: encrypted nonce, mapping, ephemeral key agreement
 * and token exchange. It finishes by checking the card's token. The steps must run in this order,
 * because each reads fields that an earlier one stored: protocol, parameter id, key agreement and
 * derivation functions, then session keys. establishPaceChannel drives perform() and packs the
 * status, EF.CardAccess and, with a CHAT, CAR values and the card's compressed key into a
 * little-endian buffer.
 */
package de.obvara.tr3110.pace;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.sm.SecureMessaging;
import de.obvara.security.smartcard.iso.sm.SecureMessagingSender;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.cmd.ICmdGeneralAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.CryptographicMechanismReference;
import de.obvara.tr3110.asn1.DynamicAuthenticationData;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PrivateKeyReference;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.PublicKeyReference;
import de.obvara.tr3110.asn1.SecurityInfos;
import de.obvara.tr3110.common.CommonTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.util.Arrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativePaceApplication extends CardApplicationAdapter implements IPaceApplication {

	/**
	 * Secure messaging sender that also keeps the PIN reference and CHAT the channel was built
	 * with, so isPaceEstablished can tell whether an existing channel already matches a new
	 * request.
	 */
	public static class PaceChannelSender extends SecureMessagingSender {
		private final PaceChannelAttributes attributes;

		public PaceChannelSender(ICardTransmitter transmitter,
				PaceChannelAttributes attributes) {
			super(transmitter);
			this.attributes = attributes;
		}

		public PaceChannelAttributes getAttributes() {
			return attributes;
		}
	}

	private static final Logger Log = LoggerFactory
			.getLogger(NativePaceApplication.class);

	// we are using dynamic authentication data objects and specific object
	// identifiers when communicating with the card
	protected final static int DO_NONCE = 0;
	/**
	 * Each constant is the data object number given to addDataObject or getDataObject. Requests
	 * carry the IFD numbers 1, 3 and 5, and responses are read with 0, 2, 4, 6, 7 and 8.
	 */
	protected final static int DO_MAPPED_ICC = 2;
	protected final static int DO_MAPPED_IFD = 1;
	protected final static int DO_CAR_PREV = 8;
	protected final static int DO_CAR_CUR = 7;
	protected final static int DO_TOKEN_ICC = 6;
	protected final static int DO_TOKEN_IFD = 5;
	protected final static int DO_ID_ICC = 4;
	protected final static int DO_PK_IFD = 3;

	/**
	 * The MAC names and the 3DES cipher are requested from the "BC" provider, while the AES/CBC
	 * cipher comes from the default provider.
	 */
	protected final static String MAC_AESCMAC = "aescmac";
	protected final static String MAC_3DES_RETAIL = "ISO9797ALG3WITHISO7816-4PADDING";
	protected final static String PROVIDER_BC = "BC";
	protected final static String DIGEST_SHA_1 = "SHA-1";
	protected final static String ENCODING_ISO8859_1 = "ISO8859-1";
	protected final static String KEY_AES = "AES";
	protected final static String CIPHER_AES_CBC_NO_PADDING = "AES/CBC/NoPadding";
	protected final static String KEY_3DES = "DESede";
	protected final static String CIPHER_3DES_CBC_NO_PADDING = "DESede/CBC/NoPadding";
	/**
	 * createKeyDerivationFunction matches these suffixes against the protocol string to choose
	 * 3DES-112, AES-128, AES-192 or AES-256 key derivation.
	 */
	protected final static String PROTOCOL_SUFFIX_4 = ".4";
	protected final static String PROTOCOL_SUFFIX_3 = ".3";
	protected final static String PROTOCOL_SUFFIX_2 = ".2";
	protected final static String PROTOCOL_SUFFIX_1 = ".1";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * P1 value sent with P2 0xA4 in cmdMseSetAT.
	 */
	protected static final int P1_PACE = 0xC1;

	private IPinInfo pinInfo;

	private String protocol;

	private int version;

	/**
	 * Boxed so that a PACEInfo without a parameter id leaves null, which performSetUp rejects.
	 */
	private Integer parameterId;

	/** Context SubClasses depending on Protocol Version */
	private DomainParameters domainParameters;
	private KeyDerivationFunction keyDerivationFunction;
	private KeyAgreementFunction keyAgreementFunction;
	/**
	 * Session keys written by performCreateSessionKeys; they key the token MACs and, after perform
	 * succeeds, every cipher and MAC that algorithmFactory builds.
	 */
	private byte[] keyBytesEnc;
	private byte[] keyBytesMac;

	/**
	 * Filled by performExchangeTokens; carCur and carPrev become empty arrays when the card omits
	 * them, so writeOutData can always write their lengths.
	 */
	private byte[] tokenIcc;
	private byte[] carCur;
	private byte[] carPrev;

	private CertificateHolderAuthorizationTemplate chat;

	/**
	 * The Terminal certificate description; if present
	 */
	private byte[] certificateDescription;

	/**
	 * Status word of the most recent MSE Set AT, recorded whatever its value, and copied into the
	 * output by writeOutData.
	 */
	private int statusMseSetAT = 0;

	/**
	 * Written as the first four bytes of the establishPaceChannel output; it stays 0 unless
	 * setResultCode is called.
	 */
	private int resultCode = 0;

	/**
	 * Factory handed to PaceChannelSender. It reads the key derivation function and key bytes on
	 * every call rather than capturing them, so it uses whatever session keys the fields hold at
	 * that moment and passes the ssc bytes straight through.
	 */
	private final SecureMessaging.IAlgorithmFactory algorithmFactory = new SecureMessaging.IAlgorithmFactory() {
		@Override
		public Cipher createCipher(int mode, byte[] ssc)
				throws GeneralSecurityException {
			return getKeyDerivationFunction().createCipher(mode, ssc,
					getKeyBytesEnc());
		}

		@Override
		public Mac createMac(byte[] ssc) throws GeneralSecurityException {
			return getKeyDerivationFunction().createMac(ssc, getKeyBytesMac());
		}

		@Override
		public int getCipherBlockLength() {
			return getKeyDerivationFunction().getCipherBlockLength();
		}

		@Override
		public int getMacBlockLength() {
			return getKeyDerivationFunction().getMacBlockLength();
		}
	};

	/**
	 * Stores the PIN as a card attribute under "pace-" plus the PIN id, the key getPinBytes reads,
	 * so a later run on the same card can skip the prompt. An empty secret is not stored.
	 */
	protected void cachePinBytes() throws CardApplicationException {
		Secret tempPin = getAuthenticationPin();
		if (!CryptoTools.isEmpty(tempPin)) {
			String tempPinId = "pace-" + getPinInfo().getId();
			getCard().setAttribute(tempPinId, tempPin);
		}
	}

	/**
	 * The first three exchanges pass chained true and the token exchange passes false. This marks
	 * which requests continue the General Authenticate chain.
	 */
	protected ResponseAPDU cmdGeneralAuthenticate(byte[] data,
			boolean chained) throws CardApplicationException {
		ICmdGeneralAuthenticate cmd = getCommand(ICmdGeneralAuthenticate.class);
		RequestAPDU req = cmd.create(data);
		req.setChainedRequest(chained);
		return sendRequest(cmd, req);
	}

	/**
	 * Sent through transmit rather than sendRequest. The status word is stored before any check,
	 * so the output reports it even when it is an error.
	 */
	protected ResponseAPDU cmdMseSetAT(byte[] data)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment mse = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU req = mse.createRaw(P1_PACE, 0xA4, data);

		ResponseAPDU res = transmit(req);
		setStatusMseSetAT(res.getSw());
		// SW1 0x63 or SW 0x9000 returns without checking; any other status goes to the card
		// product's checkResponse.
		if (res.getSw1() == 0x63 || res.getSw() == 0x9000) {
			return res;
		}

		getCardProduct().checkResponse(req, res);
		return res;
	}

	protected CryptographicMechanismReference createCryptographicMechanismReference() {
		CryptographicMechanismReference asnCRM = CryptographicMechanismReference.FACTORY
				.createNew();
		// Carries the protocol OID taken from the last PACEInfo in performSetUp.
		asnCRM.setProtocol(getProtocol());
		return asnCRM;
	}

	/**
	 * Selects by the protocol's trailing suffix; for example, a protocol ending in ".2" yields
	 * KeyDerivationFunctionAES128. A construction error is wrapped, and a protocol matching none
	 * of the four suffixes throws "not supported".
	 */
	protected KeyDerivationFunction createKeyDerivationFunction()
			throws CardApplicationException {
		try {
			if (this.getProtocol().endsWith(PROTOCOL_SUFFIX_1)) {
				Log.debug("Native PACE create KeyDerivationFunction3DES112");
				return new KeyDerivationFunction3DES112();
			}
			if (this.getProtocol().endsWith(PROTOCOL_SUFFIX_2)) {
				Log.debug("Native PACE create KeyDerivationFunctionAES128");
				return new KeyDerivationFunctionAES128();
			}
			if (this.getProtocol().endsWith(PROTOCOL_SUFFIX_3)) {
				Log.debug("Native PACE create KeyDerivationFunctionAES192");
				return new KeyDerivationFunctionAES192();
			}
			if (this.getProtocol().endsWith(PROTOCOL_SUFFIX_4)) {
				Log.debug("Native PACE create KeyDerivationFunctionAES256");
				return new KeyDerivationFunctionAES256();
			}
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create("PACE key derivation for "
					+ this.getProtocol() + " failed", e);
		}
		throw new CardApplicationException("PACE key derivation for "
				+ this.getProtocol() + " not supported");
	}

	/**
	 * Counter 1 derives the encryption key and counter 2 the MAC key; decryptNonce uses counter 3
	 * on the PIN bytes. All three pass null as the second argument.
	 */
	protected byte[] createKeyEncryption(byte[] secret)
			throws GeneralSecurityException {
		return getKeyDerivationFunction().deriveKey(secret, null, 1);
	}

	protected byte[] createKeyMac(byte[] secret)
			throws GeneralSecurityException {
		return getKeyDerivationFunction().deriveKey(secret, null, 2);
	}

	protected PrivateKeyReference createPrivateKeyReferences() {
		PrivateKeyReference asnPrkr = PrivateKeyReference.FACTORY
				.createNew();
		// The domain parameter id from PACEInfo serves as the private key reference.
		asnPrkr.setReference(getParameterId());
		return asnPrkr;
	}

	protected PublicKeyReference createPublicKeyReference() {
		PublicKeyReference asnPkr = PublicKeyReference.FACTORY
				.createNew();
		// The PIN's reference (for example 1, which also makes getPinBytes hash the PIN) serves as
		// the public key reference.
		asnPkr.setReference(getPinInfo().getReference());
		return asnPkr;
	}

	protected byte[] decryptNonce(byte[] nonceZ)
			throws GeneralSecurityException, CardApplicationException {
		// getPinBytes may prompt the user and throws CardAuthenticationCanceledException when no
		// PIN is obtained. The key it yields decrypts the card's nonce, so a wrong PIN here
		// surfaces only later, when performCheckToken compares tokens.
		byte[] keyBytes = getKeyDerivationFunction().deriveKey(getPinBytes(),
				null, 3);
		// The decryption uses AES-CBC, or 3DES-CBC for protocols ending in .1, with a zero IV whose
		// length is the cipher block length, for example 16 bytes for AES. The cipher follows the
		// same protocol suffix that selected the key derivation function.
		boolean tdes = getProtocol().endsWith(PROTOCOL_SUFFIX_1);
		Cipher cipher = tdes ? Cipher.getInstance(CIPHER_3DES_CBC_NO_PADDING, PROVIDER_BC)
				: Cipher.getInstance(CIPHER_AES_CBC_NO_PADDING);
		SecretKeySpec key = new SecretKeySpec(keyBytes, tdes ? KEY_3DES : KEY_AES);
		// The backing array has the key's length, but only its first getCipherBlockLength() bytes
		// form the IV. A 32-byte key with block length 16 thus gives a 16-byte zero IV.
		IvParameterSpec ips = new IvParameterSpec(
				new byte[keyBytes.length], 0,
				getKeyDerivationFunction().getCipherBlockLength());
		cipher.init(Cipher.DECRYPT_MODE, key, ips);
		return cipher.doFinal(nonceZ);
	}

	/**
	 * Removes one secure messaging layer by restoring the wrapped transmitter. It does nothing
	 * when the current transmitter is not a SecureMessagingSender.
	 */
	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		ICardTransmitter transmitter = getCardTransmitter();
		if (transmitter instanceof SecureMessagingSender) {
			SecureMessagingSender smTransmitter = (SecureMessagingSender) transmitter;
			setCardTransmitter(smTransmitter.getCardTransmitter());
		}
	}

	@Override
	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel input) throws CardApplicationException {
		setPinInfo(input.getPinInfo());
		setChat(input.getChat());
		// The PIN is stored only when non-empty; otherwise getPinBytes falls back to the cached
		// card attribute or a prompt.
		if (input.getPin() != null && input.getPin().length > 0) {
			setAuthenticationPin(Secret.hide(input.getPin()));
		}
		setCertificateDescription(input.getCertificateDescription());
		// perform wraps every failure in CardApplicationException, so the output below is built
		// only after the channel is up.
		perform();

		try {
			// write PACE context info to stream
			ByteArrayOutputStream osOutData = new ByteArrayOutputStream();
			writeOutData(osOutData);

			// add result info
			ByteArrayOutputStream osOutBuffer = new ByteArrayOutputStream();
			// Layout: 4-byte result code, 2-byte data length, then the data. For result 0 and 40
			// data bytes the buffer starts 00 00 00 00 28 00.
			ByteArrayTools.writeLittleEndian(osOutBuffer, getResultCode(), 4);
			ByteArrayTools.writeLittleEndian(osOutBuffer, osOutData.size(), 2);
			osOutBuffer.write(osOutData.toByteArray());
			return new PaceOutputEstablishChannel(
					osOutBuffer.toByteArray());
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return getPinInfo();
	}

	protected byte[] getCarCur() {
		return carCur;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPaceApplication.class;
	}

	protected byte[] getCarPrev() {
		return carPrev;
	}

	protected byte[] getCertificateDescription() {
		return certificateDescription;
	}

	public CertificateHolderAuthorizationTemplate getChat() {
		return chat;
	}

	protected DomainParameters getDomainParameters() {
		return domainParameters;
	}

	protected KeyAgreementFunction getKeyAgreementFunction() {
		return keyAgreementFunction;
	}

	protected byte[] getKeyBytesEnc() {
		return keyBytesEnc;
	}

	protected byte[] getKeyBytesMac() {
		return keyBytesMac;
	}

	protected KeyDerivationFunction getKeyDerivationFunction() {
		return keyDerivationFunction;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PaceApp";
	}

	protected Integer getParameterId() {
		return parameterId;
	}

	/**
	 * Return a ISO8859-1 encoded byte array representing the current PIN in the
	 * context; for PIN reference 1 the SHA-1 digest of these bytes.
	 * 
	 * @return byte array representing the current PIN
	 * @throws CardApplicationException
	 *             The PIN can not be retrieved from the user
	 */
	protected byte[] getPinBytes() throws CardApplicationException {
		// The PIN is looked up in three places in turn: the authentication PIN on this object, the
		// card attribute written by cachePinBytes, then a user prompt.
		String tempPinId = "pace-" + getPinInfo().getId();

		// if we have a cached pin, we do not ask the user again
		Secret tempPin = getAuthenticationPin();
		if (CryptoTools.isEmpty(tempPin)) {
			tempPin = (Secret) getCard().getAttribute(tempPinId);
		}
		if (CryptoTools.isEmpty(tempPin)) {
			IMessage title = LiteralMessage.create("PACE authentication"); //$NON-NLS-1$
			IMessage prompt = getAuthenticationPromptExpanded(false);
			tempPin = queryPin(tempPinId, title, prompt);
		}
		if (CryptoTools.isEmpty(tempPin)) {
			throw new CardAuthenticationCanceledException();
		}
		// Keeping the PIN on this object means later calls find it in the first lookup and do not
		// prompt again.
		setAuthenticationPin(tempPin);

		try {
			byte[] bytes = tempPin.getString().getBytes(ENCODING_ISO8859_1);
			if (getPinInfo().getReference() != 1) {
				return bytes;
			}
			MessageDigest digest = MessageDigest.getInstance(DIGEST_SHA_1);
			return digest.digest(bytes);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	protected String getProtocol() {
		return protocol;
	}

	protected int getResultCode() {
		return resultCode;
	}

	protected int getStatusMseSetAT() {
		return statusMseSetAT;
	}

	/**
	 * The token is the 8-byte MAC of the DER encoding of a public key object. Callers set that
	 * object's identifier to the protocol first, so both sides MAC the same encoding.
	 */
	protected byte[] getToken(byte[] keyBytes, PublicKey asnPublicKey)
			throws GeneralSecurityException, IOException {
		return macData(keyBytes, asnPublicKey.getDEREncoded());
	}

	public int getVersion() {
		return version;
	}

	@Override
	public boolean isNative() {
		return true;
	}

	@Override
	public boolean isPaceEstablished(IPinInfo pacePinInfo,
			CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException {
		// The answer is false whenever the current transmitter is not a PaceChannelSender, for
		// example after destroyPaceChannel. Otherwise it depends on PaceChannelAttributes.equals
		// over the PIN reference and CHAT.
		ICardTransmitter transmitter = getConnectionState()
				.getCardTransmitter();
		if (transmitter instanceof PaceChannelSender) {
			PaceChannelAttributes currentAttributes = ((PaceChannelSender) transmitter)
					.getAttributes();
			PaceChannelAttributes newAttributes = new PaceChannelAttributes(
					pacePinInfo.getReference(), chat);
			return newAttributes.equals(currentAttributes);
		}
		return false;
	}

	protected boolean isTerminalAuthentication() {
		// A CHAT means terminal authentication, and only then does writeOutData append the CAR
		// values and the card's compressed key.
		return getChat() != null;
	}

	protected byte[] macData(byte[] keyBytes, byte[] data)
			throws GeneralSecurityException {
		// AES-CMAC, or for protocols ending in .1 the 3DES retail MAC (ISO 9797-1 algorithm 3,
		// padding method 2), following the same protocol suffix as decryptNonce.
		boolean tdes = getProtocol().endsWith(PROTOCOL_SUFFIX_1);
		SecretKeySpec key = new SecretKeySpec(keyBytes, tdes ? KEY_3DES : KEY_AES);
		Mac mac = Mac.getInstance(tdes ? MAC_3DES_RETAIL : MAC_AESCMAC, PROVIDER_BC);
		mac.init(key);
		byte[] temp = mac.doFinal(data);
		// The MAC is truncated to its first 8 bytes (the whole retail MAC). Both tokens and the
		// secure messaging checksum use this length.
		return Arrays.copyOf(temp, 8);
	}

	public void perform() throws CardApplicationException {
		try {
			performSetUp();
			performSetSecurityEnvironment();
			performRequestNonce();
			performMapNonce();
			performExchangeEphemeralKeys();
			performCreateSessionKeys();
			performExchangeTokens();
			performCheckToken();

			// The attributes recorded here are what isPaceEstablished later compares against.
			PaceChannelAttributes attributes = new PaceChannelAttributes(
					getPinInfo().getReference(), getChat());
			PaceChannelSender transmitter = new PaceChannelSender(
					getCardTransmitter(), attributes);

			// if PACE succeeds, SM is set up
			transmitter.setAlgorithmFactory(algorithmFactory);
			transmitter.setChecksumLength(8);
			// From here on, commands go through secure messaging keyed by the session keys.
			// cachePinBytes runs after this, so only a PIN that completed the protocol is cached.
			setCardTransmitter(transmitter);
			cachePinBytes();
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	protected void performCheckToken() throws GeneralSecurityException,
			IOException, CardApplicationException {
		// Our token was computed over the card's key, and this reference is computed over our own
		// key. The identifier is set to the protocol so the encoding matches the one the card
		// MACs.
		PublicKey ifdPublicKey = getKeyAgreementFunction()
				.getIfdEphemeralPublicKeyASN1();
		ifdPublicKey.setIdentifier(getProtocol());
		byte[] tokenIccReference = getToken(getKeyBytesMac(), ifdPublicKey);
		// The card's token must equal the MAC over our own ephemeral public key, keyed with the
		// derived MAC key. A mismatch means the two sides did not derive the same secret, for
		// example because the PIN was wrong.
		if (!Arrays.areEqual(tokenIcc, tokenIccReference)) {
			throw new CardApplicationException("authentication failed");
		}
	}

	protected void performCreateSessionKeys()
			throws GeneralSecurityException {
		// Both session keys come from the same shared secret and differ only in the derivation
		// counter (1 and 2).
		byte[] sharedSecret = getKeyAgreementFunction().getSharedSecret();
		setKeyBytesEnc(createKeyEncryption(sharedSecret));
		setKeyBytesMac(createKeyMac(sharedSecret));
	}

	/**
	 * Sends our ephemeral public key as data object 3. The card's ephemeral key is read from
	 * object 4 and stored for the shared secret and for the tokens.
	 */
	protected void performExchangeEphemeralKeys() throws GeneralSecurityException, CardApplicationException, IOException {
		byte[] publicKeyIfd = getKeyAgreementFunction()
				.getIfdEphemeralPublicKeyData();
		DynamicAuthenticationData asnDAD3Request = DynamicAuthenticationData.FACTORY
				.createNew();
		asnDAD3Request.addDataObject(DO_PK_IFD, publicKeyIfd);
		Log.debug("NativePace authenticate key agreement (general authenticate)");
		ResponseAPDU response = cmdGeneralAuthenticate(
				asnDAD3Request.getDEREncoded(), true);
		DynamicAuthenticationData asnDAD3Response = ASN1BasedTools
				.create(DynamicAuthenticationData.FACTORY, response.getData());
		byte[] pkIcc = asnDAD3Response.getDataObject(DO_ID_ICC);
		getKeyAgreementFunction().setIccEphemeralPublicKey(pkIcc);
	}

	protected void performExchangeTokens() throws GeneralSecurityException,
			IOException, CardApplicationException {
		// Our token covers the card's ephemeral key; it is the last, unchained exchange, and the
		// response also carries the card's token and optional CAR values.
		PublicKey iccPublicKey = getKeyAgreementFunction().getIccEphemeralPublicKeyASN1();
		iccPublicKey.setIdentifier(getProtocol());
		byte[] tokenIfd = getToken(getKeyBytesMac(), iccPublicKey);
		DynamicAuthenticationData asnDAD4Request = DynamicAuthenticationData.FACTORY.createNew();
		asnDAD4Request.addDataObject(DO_TOKEN_IFD, tokenIfd);
		Log.debug("NativePace exchange tokens (general authenticate)");
		ResponseAPDU response = cmdGeneralAuthenticate(asnDAD4Request.getDEREncoded(), false);
		DynamicAuthenticationData asnDAD4Response = ASN1BasedTools.create(DynamicAuthenticationData.FACTORY, response.getData());

		tokenIcc = asnDAD4Response.getDataObject(DO_TOKEN_ICC);
		carCur = asnDAD4Response.getDataObject(DO_CAR_CUR);
		if (carCur == null)
			carCur = new byte[0];
		carPrev = asnDAD4Response.getDataObject(DO_CAR_PREV);
		if (carPrev == null)
			carPrev = new byte[0];

	}

	/**
	 * Sends our mapping public key as object 1 and hands the card's mapping key from object 2 to
	 * the key agreement function, which combines it with the nonce.
	 */
	protected void performMapNonce() throws GeneralSecurityException, CardApplicationException, IOException {
		byte[] mappedIfd = getKeyAgreementFunction().getIfdMappingPublicKeyData();
		DynamicAuthenticationData asnDAD2Request = DynamicAuthenticationData.FACTORY.createNew();
		asnDAD2Request.addDataObject(DO_MAPPED_IFD, mappedIfd);
		Log.debug("NativePace map nonce (general authenticate)");
		ResponseAPDU response = cmdGeneralAuthenticate(asnDAD2Request.getDEREncoded(), true);
		DynamicAuthenticationData asnDAD2Response = ASN1BasedTools.create(DynamicAuthenticationData.FACTORY, response.getData());

		byte[] mappedIcc = asnDAD2Response.getDataObject(DO_MAPPED_ICC);
		getKeyAgreementFunction().setIccMappingPublicKey(mappedIcc);
	}

	protected void performRequestNonce() throws CardApplicationException,
			IOException, GeneralSecurityException {
		// An empty dynamic authentication data object asks the card for its encrypted nonce,
		// returned as object 0. The nonce is decrypted and handed to the key agreement function.
		DynamicAuthenticationData asnDAD1Request = DynamicAuthenticationData.FACTORY
				.createNew();
		Log.debug("NativePace request nonce");
		ResponseAPDU response = cmdGeneralAuthenticate(
				asnDAD1Request.getDEREncoded(), true);
		DynamicAuthenticationData asnDAD1Response = ASN1BasedTools
				.create(DynamicAuthenticationData.FACTORY, response.getData());

		byte[] nonceZ = asnDAD1Response.getDataObject(DO_NONCE);
		byte[] nonceS = decryptNonce(nonceZ);
		getKeyAgreementFunction().setNonce(nonceS);
	}

	protected void performSetSecurityEnvironment() throws IOException, CardApplicationException {
		CryptographicMechanismReference asnCRM = createCryptographicMechanismReference();
		PublicKeyReference asnPkr = createPublicKeyReference();
		PrivateKeyReference asnPrkr = createPrivateKeyReferences();
		// Encoding order is public key reference, mechanism reference, private key reference, then
		// CHAT; cmdMseSetAT records the resulting status.
		byte[] bytes = ASN1Tools.toByteArray(new ASN1Encodable[] { asnPkr, asnCRM, asnPrkr, getChat()});
		Log.debug("NativePace mse set AT");
		cmdMseSetAT(bytes);
	}

	protected void performSetUp() throws CardApplicationException, IOException {
		SecurityInfos securityInfos = CommonTools.getSecurityInfos(this.getCardProduct(), this.getCardConnection());
		// Each PACEInfo overwrites protocol, version and parameter id, so the last entry decides.
		// An entry with a version other than 2 aborts the loop in setVersion, and with no entries
		// the fields keep their previous values.
		for (PACEInfo paceInfo : securityInfos.getPACEInfos()) {
			this.setProtocol(paceInfo.getProtocol());
			this.setVersion(paceInfo.getVersion());
			this.setParameterId(paceInfo.getParameterId());
		}
		// A null parameter id means no standardized domain parameters were named, which is
		// rejected.
		if (this.getParameterId() != null) {
			domainParameters = DomainParameters.create(getParameterId());
		} else {
			throw new CardApplicationException("PACE with explicit domain parameters not supported");
		}
		this.setKeyAgreementFunction(this.getDomainParameters().createKeyAgreementFunction());
		// This must follow setProtocol, because createKeyDerivationFunction reads the protocol
		// suffix.
		this.setKeyDerivationFunction(createKeyDerivationFunction());
	}

	public void setCertificateDescription(byte[] certificateDescription) {
		this.certificateDescription = certificateDescription;
	}

	public void setChat(CertificateHolderAuthorizationTemplate chat) {
		this.chat = chat;
	}

	protected void setDomainParameters(DomainParameters domainParameters) {
		this.domainParameters = domainParameters;
	}

	protected void setKeyAgreementFunction(
			KeyAgreementFunction keyAgreementFunction) {
		this.keyAgreementFunction = keyAgreementFunction;
	}

	protected void setKeyBytesEnc(byte[] keyBytesEnc) {
		this.keyBytesEnc = keyBytesEnc;
	}

	protected void setKeyBytesMac(byte[] keyBytesMac) {
		this.keyBytesMac = keyBytesMac;
	}

	protected void setKeyDerivationFunction(
			KeyDerivationFunction keyDerivationFunction) {
		this.keyDerivationFunction = keyDerivationFunction;
	}

	protected void setParameterId(Integer parameterId) {
		Log.debug("NativePace parameterId:" + parameterId);
		this.parameterId = parameterId;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

	protected void setProtocol(String protocolOid) {
		Log.debug("NativePace protocol:" + protocolOid);
		this.protocol = protocolOid;
	}

	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	protected void setStatusMseSetAT(int statusMseSetAT) {
		this.statusMseSetAT = statusMseSetAT;
	}

	protected void setVersion(int version) throws CardApplicationException {
		// Any version other than 2 is rejected before it is stored.
		if (version != 2) {
			throw new CardApplicationException("PACE version " + version
					+ " not supported");
		}
		Log.debug("NativePace version:" + version);
		this.version = version;
	}

	@Override
	public boolean supportsDestroy() throws CardApplicationException {
		return true;
	}

	@Override
	public boolean supportsEid() throws CardApplicationException {
		return true;
	}

	@Override
	public boolean supportsESign() throws CardApplicationException {
		return true;
	}

	@Override
	public boolean supportsPace() throws CardApplicationException {
		return true;
	}

	/**
	 * Layout: 2-byte MSE status (0x9000 is written as 00 90), 2-byte EF.CardAccess length and
	 * bytes, then, with a CHAT, 1-byte lengths before carCur and carPrev and a 2-byte length
	 * before the card's compressed ephemeral key.
	 */
	protected void writeOutData(ByteArrayOutputStream os) throws IOException, CardApplicationException {
		ByteArrayTools.writeLittleEndian(os, this.getStatusMseSetAT(), 2);
		byte[] efCardAcess = CommonTools.getEFCardAccess(this.getCardProduct(), this.getCardConnection());
		ByteArrayTools.writeLittleEndian(os, efCardAcess.length, 2);
		os.write(efCardAcess);
		if (this.isTerminalAuthentication()) {
			ByteArrayTools.writeLittleEndian(os, this.getCarCur().length, 1);
			os.write(this.getCarCur());
			ByteArrayTools.writeLittleEndian(os, this.getCarPrev().length, 1);
			os.write(this.getCarPrev());
			byte[] idIcc = this.getKeyAgreementFunction().getIccEphemeralPublicKeyCompressed();
			ByteArrayTools.writeLittleEndian(os, idIcc.length, 2);
			os.write(idIcc);
		}
	}
}
