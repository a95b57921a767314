/*
 * Creates an RSA key pair on the card, records it in the PKCS#15 structure, stores a matching
 * certificate and signs data with the key. generateKeyPair runs the sequence: create the key
 * object, generate the pair, read the public key back, keep it as a Java PublicKey, write it to a
 * new file and add private and public key records. It leaves the new id and label in fields that
 * writeCertificate reuses, so writeCertificate must follow generateKeyPair on the same instance.
 * Each record write tries updateRecord at directory size + 1 and falls back to appendRecord.
 */
package de.obvara.security.smartcard.product.yubico;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.common.AbstractKeyManagementApp;
import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.AccessConditions;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.security.smartcard.pkcs15.CertificateObjectX509;
import de.obvara.security.smartcard.pkcs15.CommonObjectFlags;
import de.obvara.security.smartcard.pkcs15.IdentifierOctetString;
import de.obvara.security.smartcard.pkcs15.KeyAccessFlags;
import de.obvara.security.smartcard.pkcs15.KeyInfo;
import de.obvara.security.smartcard.pkcs15.KeyUsageFlags;
import de.obvara.security.smartcard.pkcs15.ObjectValue;
import de.obvara.security.smartcard.pkcs15.Path;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObjectRSA;
import de.obvara.security.smartcard.pkcs15.PublicKeyObjectRSA;
import de.obvara.security.smartcard.pkcs15.ReferencedValue;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.tools.collection.ByteArrayTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;

public class KeyManagementApp extends AbstractKeyManagementApp {
	/**
	 * The public key from the last generateKeyPair call, or null before any call.
	 */
	private PublicKey publicKey;

	/**
	 * The hex record number assigned by generateKeyPair, reused as the certificate record's
	 * identifier.
	 */
	private String tempPkcs15Id;

	private String tempPkcs15Label;

	/**
	 * Always asks for 2048 bits, which matches the modulus length written into both key records.
	 */
	private void cardGenerateKeyPair() throws CardApplicationException {
		CmdGenerateKeyPair cmd = getCommand(CmdGenerateKeyPair.class);
		RequestAPDU req = cmd.generateKeyPair(2048);
		sendRequest(cmd, req);
	}

	/**
	 * The record does not embed the certificate; its value is an indirect reference to
	 * certificateFile's path. The identifier is id's bytes, so a null id (no earlier
	 * generateKeyPair) fails with a NullPointerException.
	 */
	private byte[] createCertificateRecord(String label, String id, CardFileId certificateFile)
			throws CardApplicationException {
		CertificateObjectX509 certObject = CertificateObjectX509.FACTORY.createNew();
		certObject.getCommonObjectAttributes().setLabel(label);
		// The second DERBitString argument is the number of unused pad bits in the last byte.
		certObject.getCommonObjectAttributes()
				.setFlags(CommonObjectFlags.FACTORY.create(new DERBitString(new byte[] { 64 }, 6)));
		certObject.getCommonCertificateAttributes()
				.setIdentifier(IdentifierOctetString.FACTORY.create(new DEROctetString(id.getBytes())));
		Path certPath = Path.FACTORY.createNew();
		certPath.setPathString(certificateFile.getBytes());
		ReferencedValue refValue = ReferencedValue.FACTORY.createNew();
		refValue.setPath(certPath);
		ObjectValue value = ObjectValue.FACTORY.createNew();
		value.setIndirect(refValue);
		certObject.getX509CertificateAttributes().setValue(value);
		try {
			return certObject.toASN1Primitive().getEncoded();
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Creates the RSA key object at prKeyFile. Its access conditions combine AC_ALWAYS, AC_NEVER
	 * and the authentication PIN reference, in the positional order that the AccessConditions
	 * constructor takes.
	 */
	private void createKeyObject(CardFileId prKeyFile) throws CardApplicationException {
		int authRef = getAuthenticationPinInfo().getReference();
		AccessConditions accessConditions = new AccessConditions(AccessConditions.AC_ALWAYS, authRef,
				AccessConditions.AC_NEVER, AccessConditions.AC_NEVER, AccessConditions.AC_NEVER, authRef,
				AccessConditions.AC_NEVER, authRef, authRef, authRef);
		CmdCreateObject cmd = getCommand(CmdCreateObject.class);
		RequestAPDU req = cmd.createKeyObject(CmdCreateObject.KEY_TYPE_RSA, prKeyFile, accessConditions);
		sendRequest(cmd, req);
	}

	private byte[] createPrivateKeyRecord(String label, String id, CardFileId privateKeyFile)
			throws CardApplicationException {
		// The key reference is the low byte of the file id, so file 0x00 0x23 gives reference
		// 0x23.
		int keyReference = privateKeyFile.getLowByte();
		PrivateKeyObjectRSA prKey = PrivateKeyObjectRSA.FACTORY.createNew();
		prKey.getCommonObjectAttributes().setLabel(label);
		prKey.getCommonObjectAttributes().setFlags(CommonObjectFlags.FACTORY.create(new DERBitString(new byte[] { -64 }, 6)));
		// The auth id is the fixed single byte 1 and is not read from the PIN info used for the
		// key object's access conditions.
		prKey.getCommonObjectAttributes().setAuthId(IdentifierOctetString.FACTORY.create(new DEROctetString(new byte[] { 1 })));
		prKey.getCommonKeyAttributes().setIdentifier(IdentifierOctetString.FACTORY.create(new DEROctetString(id.getBytes())));
		prKey.getCommonKeyAttributes().setUsage(KeyUsageFlags.FACTORY.create(new DERBitString(
				new byte[] { 0x60, 0 }, 7)));
		prKey.getCommonKeyAttributes().setAccessFlags(
				KeyAccessFlags.FACTORY.create(new DERBitString(new byte[] { -112 }, 3)));
		prKey.getCommonKeyAttributes().setKeyReference(keyReference);
		Path prKeyPath = Path.FACTORY.createNew();
		prKeyPath.setPathString(privateKeyFile.getBytes());
		ReferencedValue refValue = ReferencedValue.FACTORY.createNew();
		refValue.setPath(prKeyPath);
		ObjectValue value = ObjectValue.FACTORY.createNew();
		value.setIndirect(refValue);
		prKey.getPrivateRSAKeyAttributes().setValue(value);
		prKey.getPrivateRSAKeyAttributes().setModulusLength(2048);
		try {
			return prKey.toASN1Primitive().getEncoded();
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Creates a transparent file of exactly size bytes, and callers then fill it with exactly that
	 * many bytes from offset 0.
	 */
	private void createPublicFile(CardFileId file, int size)
			throws CardApplicationException {
		int authRef = getAuthenticationPinInfo().getReference();
		AccessConditions accessConditions = new AccessConditions(
				AccessConditions.AC_ALWAYS, authRef,
				authRef, AccessConditions.AC_NEVER, AccessConditions.AC_NEVER,
				authRef);

		ICmdCreate cmd = getCommand(ICmdCreate.class);
		RequestAPDU req = cmd.createCreateFileTransparent(file, false, size,
				accessConditions);
		sendRequest(cmd, req);
	}

	private byte[] createPublicKeyRecord(String label, String id, CardFileId publicKeyFile)
			throws CardApplicationException {
		PublicKeyObjectRSA puKey = PublicKeyObjectRSA.FACTORY.createNew();
		puKey.getCommonObjectAttributes().setLabel(label);
		puKey.getCommonObjectAttributes()
				.setFlags(CommonObjectFlags.FACTORY.create(new DERBitString(new byte[] { 64 }, 6)));
		puKey.getCommonKeyAttributes()
				.setIdentifier(IdentifierOctetString.FACTORY.create(new DEROctetString(id.getBytes())));
		puKey.getCommonKeyAttributes()
				.setUsage(KeyUsageFlags.FACTORY.create(new DERBitString(new byte[] { -126, 0 }, 7)));
		puKey.getCommonKeyAttributes().setNative(false);
		// Unlike the private key record, this key reference is the fixed value 33 and is not
		// derived from the file id.
		puKey.getCommonKeyAttributes().setKeyReference(33);
		Path puKeyPath = Path.FACTORY.createNew();
		puKeyPath.setPathString(publicKeyFile.getBytes());
		ReferencedValue refValue = ReferencedValue.FACTORY.createNew();
		refValue.setPath(puKeyPath);
		ObjectValue value = ObjectValue.FACTORY.createNew();
		value.setIndirect(refValue);
		puKey.getPublicRSAKeyAttributes().setValue(value);
		KeyInfo keyInfo = KeyInfo.FACTORY.createNew();
		keyInfo.setReference(0);
		puKey.getPublicRSAKeyAttributes().setKeyInfo(keyInfo);
		puKey.getPublicRSAKeyAttributes().setModulusLength(2048);
		try {
			return puKey.toASN1Primitive().getEncoded();
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Numbers follow the private key directory size. With 2 entries, nextRecord is 3, the key file
	 * is 0x00 0x23, the id is "3" and the label ends in "3". With 9 entries, they become 0x2A and
	 * "a".
	 */
	public void generateKeyPair() throws CardApplicationException {
		int nextRecord = getPkcs15Structure().getP15PrivateKeyObjectDirectory().size() + 1;
		CardFileId privateKeyFile = new CardFileId(0, 0x20 + nextRecord);
		createKeyObject(privateKeyFile);
		// The generate command carries only the bit length, so it is sent right after the key
		// object is created.
		cardGenerateKeyPair();
		byte[] publicKeyData = readPublicKeyObject();
		// The field is set before the public key file and records are written, so it holds the new
		// key even if one of those writes throws.
		this.publicKey = toJavaPublicKey(publicKeyData);
		CardFileId publicKeyFile = writePublicKey(publicKeyData);
		tempPkcs15Id = Integer.toHexString(nextRecord);
		tempPkcs15Label = getLabelBaseName() + tempPkcs15Id;
		writePrivateKeyRecord(tempPkcs15Label, tempPkcs15Id, privateKeyFile);
		writePublicKeyRecord(tempPkcs15Label, tempPkcs15Id, publicKeyFile);
	}

	public String getLabelBaseName() {
		return "SignLive! CC cloud suite "; //$NON-NLS-1$
	}

	/**
	 * Returns fallback when the list is empty. Otherwise it sorts the given list in place by its
	 * first two path bytes read little-endian, so path 54 01 sorts as 0x0154 and the second byte
	 * weighs most. It then takes the highest entry's file id and increments the low byte, so 54 03
	 * becomes 54 04.
	 */
	private CardFileId getNextFileId(List<CardFileSelector> files, CardFileId fallback) {
		if (files.isEmpty()) {
			return fallback;
		}
		Collections.sort(files, new Comparator<CardFileSelector>() {
			@Override
			public int compare(CardFileSelector o1, CardFileSelector o2) {
				int f1 = ByteArrayTools.toLittleEndianInt(o1.getFilePath().getBytes(), 0, 2);
				int f2 = ByteArrayTools.toLittleEndianInt(o2.getFilePath().getBytes(), 0, 2);
				return Integer.compare(f1, f2);
			}
		});
		CardFileId lastFile = files.get(files.size() - 1).getFileId();
		// The sum is cast to byte, so a low byte of 0xFF wraps to 0x00.
		return new CardFileId(lastFile.getHiByte(), (byte) (lastFile.getLowByte() + 1));
	}

	/**
	 * Returns the first PIN info of the card info; Iterator.next throws NoSuchElementException
	 * when there is none.
	 */
	public IPinInfo getPinInfo() {
		Iterator<IPinInfo> itPinInfo = getCardInfo().getPinInfos().iterator();
		return itPinInfo.next();
	}

	/**
	 * Throws ClassCastException if the card product is not a Pkcs15CardProduct.
	 */
	public Pkcs15Structure getPkcs15Structure() {
		return ((Pkcs15CardProduct) getCardProduct()).getCardInfo().getPkcs15Structure();
	}

	public PublicKey getPublicKey() throws CardApplicationException {
		return publicKey;
	}

	/**
	 * Reads at offset 0 with Le 0. If at least 0xFF bytes came back, it reads once more at an
	 * offset equal to the bytes already received and appends the result. For example, 256 bytes
	 * from the first read give a second read with P1 0x01 and P2 0x00. At most two reads are made.
	 */
	private byte[] readPublicKeyObject() throws CardApplicationException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(512);
		CmdReadObject cmd = getCommand(CmdReadObject.class);
		RequestAPDU req = cmd.readObject(0);
		ResponseAPDU resp = sendRequest(cmd, req);
		try {
			out.write(resp.getData());
			if (out.size() >= 0xff) {
				req = cmd.readObject(out.size());
				resp = sendRequest(cmd, req);
				out.write(resp.getData());
			}
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail on write
		}
		return out.toByteArray();
	}

	/**
	 * The message goes to the card unchanged in one compute-digital-signature request, and the
	 * response data is returned as the signature.
	 */
	public byte[] sign(byte[] message) throws CardApplicationException {
		ICmdPerformSecurityOperation pso = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU req = pso.createComputeDigitalSignature(message);
		ResponseAPDU resp = sendRequest(pso, req);
		return resp.getData();
	}

	/**
	 * Expects a DER SEQUENCE holding the modulus first and the public exponent second, both read
	 * as unsigned values. A different structure raises ClassCastException, which is not wrapped in
	 * CardApplicationException.
	 */
	private PublicKey toJavaPublicKey(byte[] publicKeyData) throws CardApplicationException {
		try {
			ASN1Sequence seq = (ASN1Sequence) ASN1Primitive.fromByteArray(publicKeyData);
			BigInteger modulus = ((ASN1Integer) seq.getObjectAt(0)).getPositiveValue();
			BigInteger exp = ((ASN1Integer) seq.getObjectAt(1)).getPositiveValue();
			KeyFactory factory = KeyFactory.getInstance("RSA");
			return factory.generatePublic(new RSAPublicKeySpec(modulus, exp));
		} catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw CardApplicationException.create(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Writes under the label and id left by generateKeyPair. The certificate file defaults to 0x54
	 * 0x01 when no certificate files exist. It is created with the encoded certificate's exact
	 * length and filled from offset 0.
	 */
	public void writeCertificate(IX509PublicKeyCertificate certificate) throws CardApplicationException {
		byte[] encodedCert;
		try {
			encodedCert = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			throw CardApplicationException.create(e);
		}
		CardFileId fileId = new CardFileId(0x54, 1);
		CardFileId certificateFile = getNextFileId(getPkcs15Structure().getCertificateFiles(), fileId);
		createPublicFile(certificateFile, encodedCert.length);
		getFileSystem().updateBinary(certificateFile, 0, encodedCert, 0, encodedCert.length);
		writeCertificateRecord(tempPkcs15Label, tempPkcs15Id, certificateFile);
	}

	private void writeCertificateRecord(String label, String id, CardFileId certificateFile)
			throws CardApplicationException {
		byte[] recordData = createCertificateRecord(label, id, certificateFile);
		CardFileSelector path = getPkcs15Structure().getP15CertificateObjectDirectory().getPath();
		int recordNumber = getPkcs15Structure().getP15CertificateObjectDirectory().size() + 1;
		try {
			// Tries to overwrite record number size + 1. Status 0x6a83 (record not found in ISO
			// 7816-4) leads to appending the record instead, and any other status is rethrown.
			getFileSystem().updateRecord(path, recordNumber, recordData);
		} catch (CardStatusCodeException e) {
			if (e.getSw() != 0x6a83) {
				throw e;
			}
			getFileSystem().appendRecord(path, recordData);
		}

	}

	private void writePrivateKeyRecord(String label, String id, CardFileId privateKeyFile)
			throws CardApplicationException {
		byte[] recordData = createPrivateKeyRecord(label, id, privateKeyFile);
		CardFileSelector path = getPkcs15Structure().getP15PrivateKeyObjectDirectory().getPath();
		int recordNumber = getPkcs15Structure().getP15PrivateKeyObjectDirectory().size() + 1;
		try {
			// Same update-then-append fallback as for certificate records, here in the private key
			// directory.
			getFileSystem().updateRecord(path, recordNumber, recordData);
		} catch (CardStatusCodeException e) {
			if (e.getSw() != 0x6a83) {
				throw e;
			}
			getFileSystem().appendRecord(path, recordData);
		}
	}

	private CardFileId writePublicKey(byte[] publicKey) throws CardApplicationException {
		// The public key file defaults to 0x00 0x41 when no public key files exist yet.
		CardFileId publicKeyFile = getNextFileId(getPkcs15Structure().getPublicKeyFiles(), new CardFileId(0, 0x41));
		createPublicFile(publicKeyFile, publicKey.length);
		getFileSystem().updateBinary(publicKeyFile, 0, publicKey, 0, publicKey.length);
		return publicKeyFile;
	}

	private void writePublicKeyRecord(String label, String id, CardFileId publicKeyFile)
			throws CardApplicationException {
		byte[] recordData = createPublicKeyRecord(label, id, publicKeyFile);
		CardFileSelector path = getPkcs15Structure().getP15PublicKeyObjectDirectory().getPath();
		int recordNumber = getPkcs15Structure().getP15PublicKeyObjectDirectory().size() + 1;
		try {
			// Same fallback again, in the public key directory.
			getFileSystem().updateRecord(path, recordNumber, recordData);
		} catch (CardStatusCodeException e) {
			if (e.getSw() != 0x6a83) {
				throw e;
			}
			getFileSystem().appendRecord(path, recordData);
		}
	}

}
