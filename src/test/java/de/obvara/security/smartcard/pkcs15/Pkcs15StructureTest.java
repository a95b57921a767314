package de.obvara.security.smartcard.pkcs15;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardApplicationFactory;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.jupiter.api.Test;

/**
 * The PKCS#15 structure of a card.
 */
class Pkcs15StructureTest {

	/**
	 * A card reset while a directory file (here the AODF) is read fails the load; the structure is
	 * not kept on the card without that directory.
	 */
	@Test
	void cardResetWhileReadingDirectoryIsNotCached() throws Exception {
		// EF.ODF naming the AODF 4401, EF.TokenInfo; reading the AODF meets a card reset
		byte[] odf = new DERTaggedObject(true, 8, new DERSequence(new DEROctetString(new byte[] { 0x44, 0x01 })))
				.getEncoded(ASN1Encoding.DER);
		byte[] tokenInfo = new DERSequence(new ASN1Encodable[] { new ASN1Integer(0),
				new DEROctetString(new byte[] { 0x00, 0x01 }), new DERUTF8String("Maker"),
				new DERTaggedObject(false, 0, new DERUTF8String("Token")),
				new DERBitString(new byte[] { (byte) 0x80 }, 7) }).getEncoded(ASN1Encoding.DER);
		IFileSystemApplication fileSystem = (IFileSystemApplication) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IFileSystemApplication.class }, (proxy, method, args) -> {
					if (method.getName().equals("readBinaryCached")) {
						CardFileId fileId = ((CardFileSelector) args[0]).getFileId();
						if (new CardFileId("5031").equals(fileId)) {
							return odf;
						}
						if (new CardFileId("5032").equals(fileId)) {
							return tokenInfo;
						}
						throw new CardApplicationCardReset("card reset", new Exception());
					}
					return null;
				});
		Map<Object, Object> attributes = new HashMap<>();
		ICard card = (ICard) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ICard.class },
				(proxy, method, args) -> method.getName().equals("setAttribute") ? attributes.put(args[0], args[1])
						: method.getName().equals("getAttribute") ? attributes.get(args[0]) : null);
		ICardConnection connection = (ICardConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ICardConnection.class },
				(proxy, method, args) -> method.getName().equals("getCard") ? card : null);
		ICardApplicationFactory factory = new ICardApplicationFactory() {
			@Override
			public <T extends ICardApplication> T createCardApplication(ICardConnection cardConnection,
					Class<T> type) {
				return type.cast(fileSystem);
			}
		};

		assertThrows(CardApplicationCardReset.class,
				() -> Pkcs15Structure.getPkcs15(factory, connection, Pkcs15Structure.PKCS15_AID, null));
		assertNull(attributes.get("pkcs15-" + Pkcs15Structure.PKCS15_AID));
	}
}
