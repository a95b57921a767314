/*
 * Models the GeneralName choice as a single tagged holder whose tag number selects the
 * alternative. Each setter builds a new tagged holder and replaces the whole value holder, so
 * setting one alternative discards the previous one. Directory and EDI party names are tagged
 * explicitly, the others implicitly. Each getter first compares getTagNo with the matching
 * constant and returns null when another alternative is held. The three string alternatives share
 * getDERIA5StringDefensive.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Choice;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.RDNSequence;
import de.obvara.tools.exception.NotImplementedException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;

/**
 * <pre>
 * 	RFC5280
 *  GeneralName ::= CHOICE {
 * 			otherName					[0]	OtherName,
 * 			rfc822Name					[1] IA5String,
 * 			dNSName						[2] IA5String,
 * 			x400Address					[3] ORAddress,
 * 			directoryName				[4] Name,
 * 			ediPartyName				[5] EDIPartyName,
 * 			uniformResourceIdentifier	[6] IA5String,
 * 			iPAddress					[7] OCTET STRING,
 * 			registeredID				[8] OBJECT IDENTIFIER
 *  }
 * </pre>
 * 
 */
public class GeneralName extends ASN1Choice {

	public static class Factory extends ASN1Choice.Factory<GeneralName> {
	};

	public static final Factory FACTORY = new Factory();

	/**
	 * Tag numbers of the choice alternatives; the setters use them as tags and the isX tests
	 * compare getTagNo against them.
	 */
	public final static int OtherName_2 = 0;

	public final static int Rfc822Name = 1;

	public final static int DNSName = 2;

	public final static int X400Address = 3;

	public final static int DirectoryName = 4;

	public final static int EdiPartyName = 5;

	public final static int UniformResourceIdentifier = 6;

	public final static int IPAddress = 7;

	public final static int RegisteredID = 8;
	
	/**
	 * Builds a directoryName alternative under tag 4 from the Name's RDN sequence.
	 */
	public static GeneralName create(Name name) {
		GeneralName result = FACTORY.createNew();
		result.setDirectoryName(name);
		return result;
	}

	/**
	 * Reads the value inside the tagged holder. An IA5String yields its text, and octet string
	 * content is turned into text. Any other type raises IllegalArgumentException naming its
	 * class.
	 */
	protected String getDERIA5StringDefensive() {
		ASN1Primitive value = getValueHolder().getChild().getValue();
		if (value instanceof DERIA5String) {
			return ((DERIA5String) value).getString();
		} else if (value instanceof ASN1OctetString) {
			// the string value may also come as an octet string; use its raw
			// octets
			byte[] bytes = ((ASN1OctetString) value).getOctets();
			// new String(bytes) decodes with the platform default charset, so non-ASCII octets can
			// read differently between systems.
			return new String(bytes);
		} else {
			throw new IllegalArgumentException("Unexpected type: "
					+ value.getClass().getName());
		}
	}

	public Name getDirectoryName() {
		if (isDirectoryName()) {
			return Name.FACTORY.create(getValueHolder().getChild());
		}
		return null;
	}

	public String getDNSName() {
		if (isDNSName()) {
			return getDERIA5StringDefensive();
		}
		return null;
	}

	public EDIPartyName getEDIPartyName() {
		if (isEDIPartyName()) {
			return EDIPartyName.FACTORY.create(getValueHolder().getChild());
		}
		return null;
	}

	/**
	 * 
	 * @return The byte array in which we store the IP address. Supported are IP
	 *         v4 and v6.
	 */
	public byte[] getIPAddress() {
		if (isIPAddress()) {
			// No length check is made; whatever octets are stored under tag 7 come back unchanged.
			return getValueHolder().getChild().toDEROctetString().getOctets();
		}
		return null;
	}

	public OtherName getOtherName() {
		if (isOtherName()) {
			return OtherName.FACTORY.create(getValueHolder().getChild());
		}
		return null;
	}

	/**
	 * 
	 * @return The oid of the registered ID
	 */
	public String getRegisteredID() {
		if (isRegisteredID()) {
			return getValueHolder().getChild().toDERObjectIdentifier().getId();
		}
		return null;
	}

	public String getRFC822Name() {
		if (isRFC822Name()) {
			return getDERIA5StringDefensive();
		}
		return null;
	}

	public String getString() {
		// Checks no tag and renders the inner child's primitive through toString, whatever
		// alternative is held.
		return getValueHolder().getChild().toASN1Primitive().toString();
	}

	public String getUniformResourceIdentifier() {
		if (isUniformResourceIdentifier()) {
			return getDERIA5StringDefensive();
		}
		return null;
	}

	public String getX400Address() {
		if (isX400Address()) {
			// There is no X.400 reader: tag 3 raises NotImplementedException, while any other tag
			// returns null.
			throw new NotImplementedException();
		}
		return null;
	}

	public boolean isDirectoryName() {
		// Each isX test compares getTagNo with one constant, so for tags 0 through 8 exactly one
		// test is true.
		return getTagNo() == GeneralName.DirectoryName;
	}

	public boolean isDNSName() {
		return getTagNo() == GeneralName.DNSName;
	}

	public boolean isEDIPartyName() {
		return getTagNo() == GeneralName.EdiPartyName;
	}

	public boolean isIPAddress() {
		return getTagNo() == GeneralName.IPAddress;
	}

	public boolean isOtherName() {
		return getTagNo() == GeneralName.OtherName_2;
	}

	public boolean isRegisteredID() {
		return getTagNo() == GeneralName.RegisteredID;
	}

	public boolean isRFC822Name() {
		return getTagNo() == GeneralName.Rfc822Name;
	}

	public boolean isUniformResourceIdentifier() {
		return getTagNo() == GeneralName.UniformResourceIdentifier;
	}

	public boolean isX400Address() {
		return getTagNo() == GeneralName.X400Address;
	}

	public void setDirectoryName(Name name) {
		// Stores the Name's RDN sequence rather than the Name object itself.
		setDirectoryName(name.getRDNSequence());
	}

	public void setDirectoryName(RDNSequence directoryName) {
		// Explicit tagging keeps the sequence's own tag inside [4]. Name is a CHOICE, and a tagged
		// CHOICE must be explicit.
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(true,
				GeneralName.DirectoryName, directoryName);
		setValueHolder(taggedHolder);
	}

	public void setDNSName(String dnsName) {
		DERIA5String string = new DERIA5String(dnsName);
		// IA5String alternatives (tags 1, 2 and 6) are tagged implicitly, so the context tag
		// replaces the string's universal tag.
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(false,
				GeneralName.DNSName, string);
		setValueHolder(taggedHolder);
	}

	public void setEDIPartyName(EDIPartyName ediPartyName) {
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(true,
				GeneralName.EdiPartyName, ediPartyName);
		setValueHolder(taggedHolder);
	}

	/**
	 * 
	 * @param ipAddress
	 *            The byte array in which we store the IP address. Supported are
	 *            IP v4 and v6.
	 */
	public void setIPAddress(byte[] ipAddress) {
		// The array is wrapped as given; only its contents decide whether it holds a 4-byte or
		// 16-byte address.
		ASN1Primitive ip = new DEROctetString(ipAddress);
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(false,
				GeneralName.IPAddress, ip);
		setValueHolder(taggedHolder);
	}

	public void setOtherName(OtherName otherName) {
		// Implicit tag 0 replaces the OtherName sequence's own tag.
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(false,
				GeneralName.OtherName_2, otherName);
		setValueHolder(taggedHolder);
	}

	/**
	 * 
	 * @param registeredID
	 *            The oid of the registered ID
	 */
	public void setRegisteredID(String registeredID) {
		// ASN1ObjectIdentifier throws IllegalArgumentException for text that is not a dotted OID,
		// before the holder is replaced.
		ASN1Primitive id = new ASN1ObjectIdentifier(registeredID);
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(false,
				GeneralName.RegisteredID, id);
		setValueHolder(taggedHolder);
	}

	public void setRFC822Name(String rfc822String) {
		DERIA5String string = new DERIA5String(rfc822String);
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(false,
				GeneralName.Rfc822Name, string);
		setValueHolder(taggedHolder);
	}

	public void setUniformResourceIdentifier(String uriString) {
		DERIA5String string = new DERIA5String(uriString);
		ASN1TaggedHolder taggedHolder = new ASN1TaggedHolder(false,
				GeneralName.UniformResourceIdentifier, string);
		setValueHolder(taggedHolder);
	}

	public void setX400Address(Object x400Address) {
	}
}
