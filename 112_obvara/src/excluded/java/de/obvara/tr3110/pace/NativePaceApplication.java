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
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.CryptographicMechanismReference;
import de.obvara.tr3110.asn1.DynamicAuthenticationData;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PrivateKeyReference;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.PublicKeyReference;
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

/**
 * The native implementation of the 'pace' pin based authentication protocol.
 * 
 */
public class NativePaceApplication extends CardApplicationAdapter implements
		IPaceApplication {

	/**
	 * A {@link SecureMessagingSender} that remembers the
	 * {@link PaceChannelAttributes} of the established channel.
	 */
	public static class PaceChannelSender extends SecureMessagingSender {

		private final PaceChannelAttributes attributes;

		public PaceChannelSender(ICardTransmitter sender,
				PaceChannelAttributes attributes) {
			super(sender);
			this.attributes = attributes;
		}

		public PaceChannelAttributes getAttributes() {
			return attributes;
		}

	}

	static private final ILogger Log = PACKAGE.Log;

	static protected final int DO_NONCE = 0;

	static protected final int DO_MAPPED_ICC = 2;

	static protected final int DO_MAPPED_IFD = 1;

	static protected final int DO_CAR_PREV = 8;

	static protected final int DO_CAR_CUR = 7;

	static protected final int DO_TOKEN_ICC = 6;

	static protected final int DO_TOKEN_IFD = 5;

	static protected final int DO_ID_ICC = 4;

	static protected final int DO_PK_IFD = 3;

	protected static final String MAC_AESCMAC = "aescmac"; //$NON-NLS-1$

	protected static final String MAC_3DES_RETAIL = "ISO9797ALG3WITHISO7816-4PADDING"; //$NON-NLS-1$

	protected static final String PROVIDER_BC = "BC"; //$NON-NLS-1$

	protected static final String DIGEST_SHA_1 = "SHA-1"; //$NON-NLS-1$

	protected static final String ENCODING_ISO8859_1 = "ISO8859-1"; //$NON-NLS-1$

	protected static final String KEY_AES = "AES"; //$NON-NLS-1$

	protected static final String CIPHER_AES_CBC_NO_PADDING = "AES/CBC/NoPadding"; //$NON-NLS-1$

	protected static final String KEY_3DES = "DESede"; //$NON-NLS-1$

	protected static final String CIPHER_3DES_CBC_NO_PADDING = "DESede/CBC/NoPadding"; //$NON-NLS-1$

	protected static final String PROTOCOL_SUFFIX_4 = ".4"; //$NON-NLS-1$

	protected static final String PROTOCOL_SUFFIX_3 = ".3"; //$NON-NLS-1$

	protected static final String PROTOCOL_SUFFIX_2 = ".2"; //$NON-NLS-1$

	protected static final String PROTOCOL_SUFFIX_1 = ".1"; //$NON-NLS-1$

	static private final IMessageBundle Msg = PACKAGE.Messages;

	protected static final int P1_PACE = 0xC1;

	private IPinInfo pinInfo;

	private String protocol;

	private int version;

	private Integer parameterId;

	private DomainParameters domainParameters;

	private KeyDerivationFunction keyDerivationFunction;

	private KeyAgreementFunction keyAgreementFunction;

	private byte[] keyBytesEnc;

	private byte[] keyBytesMac;

	private byte[] tokenIcc;

	private byte[] carCur;

	private byte[] carPrev;

	private int statusMseSetAT = 0;

	private int resultCode = 0;

	private CertificateHolderAuthorizationTemplate chat;

	private byte[] certificateDescription;

	/**
	 * This implementation executes the pace protocol natively.
	 */
	@Override
	public boolean isNative() {
		return true;
	}

	final private SecureMessaging.IAlgorithmFactory algorithmFactory = new SecureMessaging.IAlgorithmFactory() {

		@Override
		public Cipher createCipher(int opmode, byte[] ssc)
				throws GeneralSecurityException {
			// The cipher and MAC are built lazily from the current session keys, so the factory
			// only works after performCreateSessionKeys has run.
			return getKeyDerivationFunction().createCipher(opmode, ssc,
					getKeyBytesEnc());
		}

		@Override
		public Mac createMac(byte[] message) throws GeneralSecurityException {
			return getKeyDerivationFunction().createMac(message,
					getKeyBytesMac());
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
	 * Read the PACE authentication pin from the attributes and (if available)
	 * cache it on the card.
	 * 
	 * @throws CardApplicationException
	 */
	protected void cachePinBytes() throws CardApplicationException {
		Secret secret = getAuthenticationPin();
		if (!CryptoTools.isEmpty(secret)) {
			// The key "pace-" plus the pin id must match the one read in getPinBytes.
			String key = "pace-" + getPinInfo().getId(); //$NON-NLS-1$
			getCard().setAttribute(key, secret);
		}
	}

	/**
	 * Send a command apdu to card.
	 * 
	 * @param field
	 * @return the card response
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdGeneralAuthenticate(byte[] field,
			boolean chained) throws CardApplicationException {
		ICmdGeneralAuthenticate cmdGeneralAuthenticate = getCommand(ICmdGeneralAuthenticate.class);
		RequestAPDU requestApdu = cmdGeneralAuthenticate.create(field);
		requestApdu.setChainedRequest(chained);
		ResponseAPDU responseApdu = sendRequest(cmdGeneralAuthenticate,
				requestApdu);
		return responseApdu;
	}

	/**
	 * Send a command apdu to card.
	 * 
	 * @param field
	 * @return the card response
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdMseSetAT(byte[] field)
			throws CardApplicationException {
		RequestAPDU req = getCommand(ICmdManageSecurityEnvironment.class)
				.createRaw(P1_PACE, 0xA4, field);
		// send without autochecks, warning status words are accepted
		ResponseAPDU resp = transmit(req);
		// The status is recorded before any check, so it is still set when checkResponse throws
		// for another status word.
		setStatusMseSetAT(resp.getSw());
		// SW1 0x63 is accepted alongside 0x9000 so that a warning status (for example a reduced
		// retry counter) does not abort PACE; the raw status word is kept in statusMseSetAT either
		// way and reported by writeOutData.
		if (resp.getSw1() == 0x63 || resp.getSw() == 0x9000) {
			// ok
		} else {
			getCardProduct().checkResponse(req, resp);
		}
		return resp;
	}

	/**
	 * Factory method for the asn.1 cryptographic meachanism reference
	 * datastructure for {@link #performSetSecurityEnvironment()}
	 * 
	 * @return
	 */
	protected CryptographicMechanismReference createCryptographicMechanismReference() {
		CryptographicMechanismReference cryptographicMechanismReference = CryptographicMechanismReference.FACTORY
				.createNew();
		// The protocol here is the one taken from EF.CardAccess in performSetUp, so this must run
		// after set-up.
		cryptographicMechanismReference.setProtocol(getProtocol());
		return cryptographicMechanismReference;
	}

	/**
	 * Factory method for the KeyDerivationFunction according to the selected
	 * protocol {@link #performSetUp()}.
	 * 
	 * @return
	 * @throws CardApplicationException
	 */
	protected KeyDerivationFunction createKeyDerivationFunction()
			throws CardApplicationException {
		try {
			// The protocol suffix selects the cipher strength: .1 is 3DES with 112-bit keys, .2,
			// .3 and .4 are AES with 128, 192 and 256-bit keys; any other suffix is rejected
			// below.
			if (getProtocol().endsWith(PROTOCOL_SUFFIX_1)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunction3DES112"); //$NON-NLS-1$
				return new KeyDerivationFunction3DES112();
			}
			if (getProtocol().endsWith(PROTOCOL_SUFFIX_2)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunctionAES128"); //$NON-NLS-1$
				return new KeyDerivationFunctionAES128();
			}
			if (getProtocol().endsWith(PROTOCOL_SUFFIX_3)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunctionAES192"); //$NON-NLS-1$
				return new KeyDerivationFunctionAES192();
			}
			if (getProtocol().endsWith(PROTOCOL_SUFFIX_4)) {
				Log.log(Level.DEBUG,
						"Native PACE create KeyDerivationFunctionAES256"); //$NON-NLS-1$
				return new KeyDerivationFunctionAES256();
			}
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create("PACE key derivation for " //$NON-NLS-1$
					+ getProtocol() + " failed", e); //$NON-NLS-1$
		}
		throw new CardApplicationException("PACE key derivation for " //$NON-NLS-1$
				+ getProtocol() + " not supported"); //$NON-NLS-1$
	}

	/**
	 * Derives the symmetric encryption key
	 * 
	 * @return
	 * @throws GeneralSecurityException
	 */
	protected byte[] createKeyEncryption(byte[] shared)
			throws GeneralSecurityException {
		// Counter 1 derives the encryption key from the shared secret; createKeyMac uses 2 and
		// decryptNonce uses 3 on the pin, so each key gets a distinct counter.
		return getKeyDerivationFunction().deriveKey(shared, null, 1);
	}

	/**
	 * Derives the symmetric MAC key
	 * 
	 * @return
	 * @throws GeneralSecurityException
	 */
	protected byte[] createKeyMac(byte[] shared)
			throws GeneralSecurityException {
		return getKeyDerivationFunction().deriveKey(shared, null, 2);
	}

	/**
	 * Factory method for the asn.1 private key reference datastructure.
	 * 
	 * @return
	 */
	protected PrivateKeyReference createPrivateKeyReferences() {
		PrivateKeyReference ref = PrivateKeyReference.FACTORY.createNew();
		ref.setReference(getParameterId());
		return ref;
	}

	/**
	 * Factory method for the asn.1 public key refrence datastructure for
	 * {@link #performSetSecurityEnvironment()}
	 * 
	 * @return
	 */
	protected PublicKeyReference createPublicKeyReference() {
		PublicKeyReference ref = PublicKeyReference.FACTORY.createNew();
		// The pin reference tells the card which password (for example CAN or PIN) is used for
		// PACE.
		ref.setReference(getPinInfo().getReference());
		return ref;
	}

	/**
	 * Helper for {@link #performRequestNonce()}
	 * 
	 * @param encryptedNonceBytes
	 * @return
	 * @throws GeneralSecurityException
	 * @throws CardApplicationException
	 */
	protected byte[] decryptNonce(byte[] encryptedNonceBytes)
			throws GeneralSecurityException, CardApplicationException {
		// The nonce key is derived from the pin with counter 3, so a wrong pin yields a wrong
		// nonce and the protocol fails later at the token check.
		byte[] keyBytes = getKeyDerivationFunction().deriveKey(getPinBytes(),
				null, 3);
		// 3DES-CBC for protocols ending in .1, as for the key derivation function, else AES-CBC.
		boolean tdes = getProtocol().endsWith(PROTOCOL_SUFFIX_1);
		Cipher cipher = tdes ? Cipher.getInstance(CIPHER_3DES_CBC_NO_PADDING, PROVIDER_BC)
				: Cipher.getInstance(CIPHER_AES_CBC_NO_PADDING);
		// The IV is all zeros; its length is the cipher block length of the key derivation
		// function, read from the zero array starting at offset 0.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, tdes ? KEY_3DES : KEY_AES),
				new IvParameterSpec(new byte[keyBytes.length], 0,
						getKeyDerivationFunction().getCipherBlockLength()));
		// NoPadding requires the encrypted nonce to be a whole number of cipher blocks.
		return cipher.doFinal(encryptedNonceBytes);
	}

	/** {@inheritDoc} */
	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		// Unwrapping restores the transmitter that was wrapped in perform(), dropping secure
		// messaging for later commands.
		if (getCardTransmitter() instanceof SecureMessagingSender) {
			SecureMessagingSender sender = ((SecureMessagingSender) getCardTransmitter());
			setCardTransmitter(sender.getCardTransmitter());
		}
	}

	/** {@inheritDoc} */
	@Override
	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel in) throws CardApplicationException {
		setPinInfo(in.getPinInfo());
		setChat(in.getChat());
		// An empty or null pin leaves any earlier authentication pin in place; getPinBytes then
		// falls back to the cached card attribute or a prompt.
		if (in.getPin() != null && in.getPin().length > 0) {
			setAuthenticationPin(Secret.hide(in.getPin()));
		}
		setCertificateDescription(in.getCertificateDescription());
		// perform() wraps every failure in a CardApplicationException, so no output is built
		// unless the whole protocol succeeded.
		perform();
		try {
			// write state into output data
			ByteArrayOutputStream boutput = new ByteArrayOutputStream();
			// The state block is buffered first because its length must precede it in the summary.
			writeOutData(boutput);
			// write summary
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Summary layout: 4-byte little-endian result code, then a 2-byte little-endian length
			// of the state block, then the block itself; a 300-byte block gives the length bytes
			// 0x2C 0x01.
			ByteArrayTools.writeLittleEndian(output, getResultCode(), 4);
			ByteArrayTools.writeLittleEndian(output, boutput.size(), 2);
			output.write(boutput.toByteArray());
			return new PaceOutputEstablishChannel(output.toByteArray());
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return getPinInfo();
	}

	/**
	 * @see #performExchangeTokens()
	 */
	protected byte[] getCarCur() {
		return carCur;
	}

	/** {@inheritDoc} */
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

	/** {@inheritDoc} */
	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	/** {@inheritDoc} */
	@Override
	protected String getMsgPromptCodePrefix() {
		return "PaceApp";
	}

	protected Integer getParameterId() {
		return parameterId;
	}

	protected byte[] getPinBytes() throws CardApplicationException {
		String key = "pace-" + getPinInfo().getId(); //$NON-NLS-1$

		Secret secret = getAuthenticationPin();
		// Lookup order for the pin: the authentication pin already set, then the pin cached on the
		// card, then a user prompt; an empty result at the end counts as cancellation.
		if (CryptoTools.isEmpty(secret)) {
			secret = (Secret) getCard().getAttribute(key);
		}
		if (CryptoTools.isEmpty(secret)) {
			secret = queryPin(key, MessageTools.createMessage("", //$NON-NLS-1$
					"PACE authentication"), //$NON-NLS-1$
					getAuthenticationPromptExpanded(false));
		}
		if (CryptoTools.isEmpty(secret)) {
			throw new CardAuthenticationCanceledException();
		}
		// The pin found is stored as the authentication pin so cachePinBytes can later put it on
		// the card.
		setAuthenticationPin(secret);
		try {
			// The pin string is converted with ISO8859-1, one byte per character.
			byte[] bytes = secret.getString().getBytes(ENCODING_ISO8859_1);
			// only pin reference 1 uses the SHA-1 digest of the password
			if (getPinInfo().getReference() != 1) {
				return bytes;
			} else {
				return MessageDigest.getInstance(DIGEST_SHA_1).digest(bytes);
			}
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
	 * Factory method for the authentication token. The token is the MAC over
	 * the DER encoded public key, computed by {@link #macData(byte[], byte[])}
	 * with the given MAC key.
	 * 
	 * @param macKey
	 * @param key
	 * @return
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected byte[] getToken(byte[] macKey, PublicKey key)
			throws GeneralSecurityException, IOException {
		return macData(macKey, key.getDEREncoded());
	}

	public int getVersion() {
		return version;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isPaceEstablished(IPinInfo pinInfo,
			CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException {
		ICardTransmitter transmitter = getConnectionState()
				.getCardTransmitter();
		// Only a PaceChannelSender carries attributes; any other transmitter means no PACE channel
		// to compare with.
		if (transmitter instanceof PaceChannelSender) {
			PaceChannelAttributes attributes = ((PaceChannelSender) transmitter)
					.getAttributes();
			// The channel counts as established only when both the pin reference and the CHAT
			// match those used to build it.
			return new PaceChannelAttributes(pinInfo.getReference(), chat)
					.equals(attributes);
		}
		return false;
	}

	protected boolean isTerminalAuthentication() {
		// A supplied CHAT means terminal authentication follows, which changes what writeOutData
		// reports.
		return getChat() != null;
	}

	/**
	 * Generate a MAC for the bytes provided on the raw message using the key.
	 * 
	 * @param key
	 *            The MAC key
	 * @param rawMessageBytes
	 *            The bytes to be secured.
	 * @return The first 8 bytes of the aes-cmac value (for protocols ending in
	 *         .1 the 3DES retail MAC) for the message and the key.
	 * @throws GeneralSecurityException
	 */
	protected byte[] macData(byte[] key, byte[] rawMessageBytes)
			throws GeneralSecurityException {
		// 3DES retail MAC (ISO 9797-1 algorithm 3, padding method 2) for protocols ending in .1,
		// as in decryptNonce, else AES-CMAC.
		boolean tdes = getProtocol().endsWith(PROTOCOL_SUFFIX_1);
		SecretKeySpec keySpec = new SecretKeySpec(key, tdes ? KEY_3DES : KEY_AES);
		// The MAC algorithm is requested from the BC provider, so that provider must be
		// registered.
		Mac mac = Mac.getInstance(tdes ? MAC_3DES_RETAIL : MAC_AESCMAC, PROVIDER_BC);
		mac.init(keySpec);
		// The MAC result is cut to its first 8 bytes, the length used for tokens and the secure
		// messaging checksum.
		return Arrays.copyOf(mac.doFinal(rawMessageBytes), 8);
	}

	public void perform() throws CardApplicationException {
		try {
			// The steps must run in this order: set-up picks the protocol and functions, the MSE
			// must precede General Authenticate, each GA step needs the result of the one before,
			// and the session keys must exist before tokens are computed.
			performSetUp();
			performSetSecurityEnvironment();
			performRequestNonce();
			performMapNonce();
			performExchangeEphemeralKeys();
			performCreateSessionKeys();
			performExchangeTokens();
			performCheckToken();
			// we have done this.... and now establish the mutual authenticated
			// channel
			PaceChannelAttributes attributes = new PaceChannelAttributes(
					getPinInfo().getReference(), getChat());
			// The secure messaging wrapper is installed only after the card's token has been
			// checked, so an unconfirmed key pair never protects traffic.
			SecureMessagingSender wrapper = new PaceChannelSender(
					getCardTransmitter(), attributes);
			wrapper.setAlgorithmFactory(algorithmFactory);
			// fixed checksum length
			wrapper.setChecksumLength(8);
			setCardTransmitter(wrapper);
			// The pin is cached on the card only after a successful run, keyed as in getPinBytes,
			// so later connections can reuse it without prompting.
			cachePinBytes();
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Check the token received from the card (General Authenticate) against
	 * the token computed over the terminal's ephemeral public key.
	 * 
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws CardApplicationException
	 */
	protected void performCheckToken() throws GeneralSecurityException,
			IOException, CardApplicationException {
		byte[] calcToken;
		{
			// The card's token is checked against the terminal's own ephemeral key, the mirror
			// image of performExchangeTokens, which MACs the card's key.
			PublicKey key = getKeyAgreementFunction().getIfdEphemeralPublicKeyASN1();
			// The identifier is set to the protocol before DER encoding because the token covers
			// the encoded key including its identifier.
			key.setIdentifier(getProtocol());
			calcToken = getToken(getKeyBytesMac(), key);
		}
		// tokenIcc comes from the exchange-tokens response; if the card sent no token object it
		// stays null and the comparison fails.
		if (!Arrays.areEqual(tokenIcc, calcToken)) {
			// no channel is established on keys the card did not confirm
			throw new CardApplicationException("authentication failed");
		}
	}

	/**
	 * Perform Create Session Keys
	 * 
	 * @throws GeneralSecurityException
	 */
	protected void performCreateSessionKeys() throws GeneralSecurityException {
		byte[] sharedKeyX = getKeyAgreementFunction().getSharedSecret();
		setKeyBytesEnc(createKeyEncryption(sharedKeyX));
		setKeyBytesMac(createKeyMac(sharedKeyX));
	}

	/**
	 * Perform the key exchange by sending the ephemeral public key to the card.
	 * The response field will return the card's ephemeral public key. These are
	 * used in later steps to be converted to the common key using the common
	 * domain parameters.
	 * 
	 * @throws GeneralSecurityException
	 * @throws CardApplicationException
	 * @throws IOException
	 */
	protected void performExchangeEphemeralKeys()
			throws GeneralSecurityException, CardApplicationException,
			IOException {
		byte[] rawData = getKeyAgreementFunction()
				.getIfdEphemeralPublicKeyData();

		DynamicAuthenticationData data = DynamicAuthenticationData.FACTORY
				.createNew();
		data.addDataObject(DO_PK_IFD, rawData);
		Log
				.log(
						Level.DEBUG,
						"NativePace authenticate key agreement (general authenticate)"); //$NON-NLS-1$
		// Ephemeral keys and map nonce are sent as chained requests because the final token
		// exchange still follows.
		ResponseAPDU resp = cmdGeneralAuthenticate(data.getDEREncoded(), true);
		data = (DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, resp.getData());
		byte[] key = data.getDataObject(DO_ID_ICC);
		// The card's ephemeral key is handed to the key agreement function, which computes the
		// shared secret used in performCreateSessionKeys.
		getKeyAgreementFunction().setIccEphemeralPublicKey(key);
	}

	/**
	 * Perform exchange tokens.
	 * 
	 * @throws CardApplicationException
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	protected void performExchangeTokens() throws GeneralSecurityException,
			IOException, CardApplicationException {
		byte[] calculateToken;
		{
			// The terminal token is a MAC over the card's ephemeral key, so the card can verify
			// that both sides derived the same MAC key.
			PublicKey key = getKeyAgreementFunction().getIccEphemeralPublicKeyASN1();
			key.setIdentifier(getProtocol());
			calculateToken = getToken(getKeyBytesMac(), key);
		}
		DynamicAuthenticationData cmd = DynamicAuthenticationData.FACTORY
				.createNew();
		cmd.addDataObject(DO_TOKEN_IFD, calculateToken);
		Log
				.log(
						Level.DEBUG,
						"NativePace exchange tokens (general authenticate)"); //$NON-NLS-1$
		// The token exchange is the last General Authenticate, so it is sent unchained.
		ResponseAPDU resp = cmdGeneralAuthenticate(cmd.getDEREncoded(), false);
		DynamicAuthenticationData result = (DynamicAuthenticationData) ASN1BasedTools
				.create(DynamicAuthenticationData.FACTORY, resp.getData());
		tokenIcc = result.getDataObject(DO_TOKEN_ICC);
		carCur = result.getDataObject(DO_CAR_CUR);
		// Missing CAR objects become empty arrays so writeOutData can always write a length byte
		// of 0 for them.
		if (carCur == null) {
			carCur = new byte[0];
		}
		carPrev = result.getDataObject(DO_CAR_PREV);
		if (carPrev == null) {
			carPrev = new byte[0];
		}
	}

	/**
	 * Perform map nonce.
	 * 
	 * @throws GeneralSecurityException
	 * @throws CardApplicationException
	 * @throws IOException
	 */
	protected void performMapNonce() throws GeneralSecurityException,
			CardApplicationException, IOException {
		byte[] rawData = getKeyAgreementFunction()
				.getIfdMappingPublicKeyData();
		DynamicAuthenticationData data = DynamicAuthenticationData.FACTORY
				.createNew();
		data.addDataObject(DO_MAPPED_IFD, rawData);
		Log.log(Level.DEBUG, "NativePace map nonce (general authenticate)"); //$NON-NLS-1$
		ResponseAPDU resp = cmdGeneralAuthenticate(data.getDEREncoded(), true);
		data = (DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, resp.getData());
		byte[] key = data.getDataObject(DO_MAPPED_ICC);
		// The card's mapping key completes the nonce mapping that produces the ephemeral domain
		// parameters used for the next step.
		getKeyAgreementFunction().setIccMappingPublicKey(key);
	}

	/**
	 * Perform request nonce.
	 * 
	 * @throws CardApplicationException
	 * @throws IOException
	 * 
	 * @throws GeneralSecurityException
	 */
	protected void performRequestNonce() throws CardApplicationException,
			IOException, GeneralSecurityException {
		DynamicAuthenticationData data = DynamicAuthenticationData.FACTORY
				.createNew();
		Log.log(Level.DEBUG, "NativePace request nonce"); //$NON-NLS-1$
		// An empty dynamic authentication data object asks the card for the encrypted nonce.
		ResponseAPDU resp = cmdGeneralAuthenticate(data.getDEREncoded(), true);
		data = (DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, resp.getData());
		// The nonce must be decrypted before it is handed to the key agreement function, because
		// mapping uses the plain nonce.
		byte[] nonce = data.getDataObject(DO_NONCE);
		nonce = decryptNonce(nonce);
		getKeyAgreementFunction().setNonce(nonce);
	}

	/**
	 * Perform set security environment
	 * 
	 * @throws IOException
	 * @throws CardApplicationException
	 */
	protected void performSetSecurityEnvironment() throws IOException,
			CardApplicationException {
		{
			CryptographicMechanismReference cryptographicMechanismReference = createCryptographicMechanismReference();
			PublicKeyReference publicKeyReference = createPublicKeyReference();
			PrivateKeyReference privateKeyReference = createPrivateKeyReferences();
			{
				// The data objects are written in this order into the MSE Set AT body; the CHAT is
				// last and only present when one was supplied.
				byte[] dataObjects = ASN1Tools.toByteArray(new ASN1Encodable[] {
						publicKeyReference, cryptographicMechanismReference,
						privateKeyReference, getChat() });
				Log.log(Level.DEBUG, "NativePace mse set AT"); //$NON-NLS-1$
				cmdMseSetAT(dataObjects);
			}
		}
	}

	/**
	 * Perform set up.
	 * 
	 * @throws CardApplicationException
	 * @throws IOException
	 */
	protected void performSetUp() throws CardApplicationException, IOException {
		// Every PACEInfo is applied in turn, so the last entry in the security infos decides
		// protocol, version and parameter id; setVersion throws on the first entry whose version
		// is not 2.
		for (PACEInfo paceInfo : CommonTools.getSecurityInfos(
				getCardProduct(), getCardConnection()).getPACEInfos()) {
			setProtocol(paceInfo.getProtocol());
			setVersion(paceInfo.getVersion());
			setParameterId(paceInfo.getParameterId());
		}

		// Only standardized domain parameters referenced by an id are handled; a PACEInfo without
		// a parameter id stops set-up.
		if (getParameterId() != null) {
			domainParameters = DomainParameters.create(getParameterId());
		} else {
			throw new CardApplicationException(
					"PACE with explicit domain parameters not supported");
		}

		setKeyAgreementFunction(getDomainParameters()
				.createKeyAgreementFunction());
		// The key derivation function is chosen from the protocol just set, so it must be created
		// after the PACEInfo loop.
		setKeyDerivationFunction(createKeyDerivationFunction());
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
		Log.log(Level.DEBUG, "NativePace parameterId:" + parameterId); //$NON-NLS-1$
		this.parameterId = parameterId;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

	protected void setProtocol(String protocol) {
		Log.log(Level.DEBUG, "NativePace protocol:" + protocol); //$NON-NLS-1$
		this.protocol = protocol;
	}

	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	protected void setStatusMseSetAT(int statusMseSetAT) {
		this.statusMseSetAT = statusMseSetAT;
	}

	protected void setVersion(int version) throws CardApplicationException {
		// accept only version 2
		if (version != 2) {
			throw new CardApplicationException("PACE version " + version
					+ " not supported");
		}
		Log.log(Level.DEBUG, "NativePace version:" + version); //$NON-NLS-1$
		this.version = version;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsDestroy() throws CardApplicationException {
		return Boolean.TRUE;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsEid() throws CardApplicationException {
		return Boolean.TRUE;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsESign() throws CardApplicationException {
		return Boolean.TRUE;
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsPace() throws CardApplicationException {
		return Boolean.TRUE;
	}

	/**
	 * Writes the status of the MSE Set AT command, EF.CardAccess and, for
	 * terminal authentication, the CARs and the compressed ICC ephemeral
	 * public key.
	 */
	protected void writeOutData(ByteArrayOutputStream output)
			throws IOException, CardApplicationException {
		// Layout: 2-byte MSE status, 2-byte length plus EF.CardAccess, then for terminal
		// authentication two 1-byte-length CARs and a 2-byte-length compressed ICC ephemeral key;
		// all lengths little-endian.
		ByteArrayTools.writeLittleEndian(output, getStatusMseSetAT(), 2);

		byte[] efCardAccess = CommonTools.getEFCardAccess(getCardProduct(),
				getCardConnection());

		ByteArrayTools.writeLittleEndian(output, efCardAccess.length, 2);
		output.write(efCardAccess);

		// The CAR and key fields are written only when a CHAT was supplied, because getChat()
		// being non-null is what marks terminal authentication.
		if (isTerminalAuthentication()) {
			// Each CAR length is written in a single byte, so a CAR longer than 255 bytes does not
			// fit this format.
			ByteArrayTools.writeLittleEndian(output, getCarCur().length, 1);
			output.write(getCarCur());
			ByteArrayTools.writeLittleEndian(output, getCarPrev().length, 1);
			output.write(getCarPrev());

			byte[] encodeICCEphemeral = getKeyAgreementFunction()
					.getIccEphemeralPublicKeyCompressed();
			ByteArrayTools.writeLittleEndian(output, encodeICCEphemeral.length,
					2);
			output.write(encodeICCEphemeral);
		}
	}
}
