package de.obvara.security.smartcard.pkcs15;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.jupiter.api.Test;

/**
 * The common attributes of a PKCS#15 data object.
 */
class CommonDataObjectAttributesTest {

	/**
	 * An identifier encoded as an octet string, the standard form, is found.
	 */
	@Test
	void identifierAsOctetStringIsRead() {
		CommonDataObjectAttributes attributes = CommonDataObjectAttributes.FACTORY.create(new DERSequence(
				new ASN1Encodable[] { new DERUTF8String("App"), new DEROctetString(new byte[] { 0x45, 0x01 }) }));

		Identifier identifier = attributes.getIdentifier();

		assertNotNull(identifier);
		assertArrayEquals(new byte[] { 0x45, 0x01 }, identifier.getByteValue());
	}
}
