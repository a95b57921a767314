/*
 * Reads PC/SC reader attributes through one card connection and turns the raw attribute bytes into
 * strings with PCSCTools, or into a dotted number for the version attribute. Every read holds this
 * reader's monitor, so concurrent calls on one instance run one at a time.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.pcsc.PCSCAttribute;
import de.obvara.security.smartcard.pcsc.PCSCException;
import de.obvara.security.smartcard.pcsc.PCSCTools;

/**
 * Default implementations for querying attributes.
 * 
 */
public class AttributeReader {
	private ICardConnection connection;

	public AttributeReader(ICardConnection connection) {
		super();
		this.connection = connection;
	}

	public String getAttrDeviceFriendlyName() throws CardException {
		synchronized (this) {
			byte[] buffer = this.connection
					.getAttrib(PCSCAttribute.SCARD_ATTR_DEVICE_FRIENDLY_NAME_A);
			return PCSCTools.toString(buffer);
		}
	}

	public String getAttrDeviceSystemName() throws CardException {
		synchronized (this) {
			byte[] buffer = this.connection
					.getAttrib(PCSCAttribute.SCARD_ATTR_DEVICE_SYSTEM_NAME_A);
			return PCSCTools.toString(buffer);
		}
	}

	public String getAttrVendorIfdSerialNo() throws CardException {
		synchronized (this) {
			try {
				byte[] buffer = this.connection
						.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_IFD_SERIAL_NO);
				return PCSCTools.toString(buffer);
			} catch (CardException e) {
				// Only a PCSCException cause with error code 0x32 is mapped to the serial number
				// "0"; any other failure is rethrown unchanged.
				if (e.getCause() instanceof PCSCException
						&& ((PCSCException) e.getCause()).getErrorCode() == 0x32) {
					return "0";
				}
				throw e;
			}
		}
	}

	public String getAttrVendorIfdType() throws CardException {
		synchronized (this) {
			byte[] buffer = this.connection
					.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_IFD_TYPE);
			return PCSCTools.toString(buffer);
		}
	}

	public String getAttrVendorIfdVersion() throws CardException {
		synchronized (this) {
			byte[] buffer = this.connection
					.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_IFD_VERSION);
			StringBuilder versionString = new StringBuilder();
			// Bytes are read from last to first and printed as signed decimals joined by dots. For
			// example, {0x00, 0x02, 0x01} gives "1.2.0", a byte above 0x7F prints as a negative
			// number, and an empty buffer gives an empty string.
			for (int i = buffer.length - 1; i >= 0; i--) {
				byte b = buffer[i];
				if (versionString.length() > 0) {
					versionString.append('.');
				}
				versionString.append(b);
			}
			return versionString.toString();
		}
	}

	/**
	 * Raw access for any attribute id, under the same lock as the named reads.
	 */
	public byte[] getByteValue(int attribId) throws CardException {
		synchronized (this) {
			return this.connection.getAttrib(attribId);
		}
	}

	/**
	 * Same decoding as the named string attributes, for any attribute id.
	 */
	public String getStringValue(int attribId) throws CardException {
		synchronized (this) {
			byte[] buffer = this.connection.getAttrib(attribId);
			return PCSCTools.toString(buffer);
		}
	}

	public String getVendorName() throws CardException {
		synchronized (this) {
			byte[] buffer = this.connection
					.getAttrib(PCSCAttribute.SCARD_ATTR_VENDOR_NAME);
			return PCSCTools.toString(buffer);
		}
	}

}
