/*
 * Declares the operations a card application offers for PACE: establishing and destroying a
 * channel, asking whether a channel for a given PIN and authorization template already exists, and
 * reporting which features are supported. PaceChannelAttributes pairs a PIN identifier with the
 * DER bytes of an authorization template. Its equality and hash compare the bytes by content, so
 * two attribute objects built from the same template match.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

import java.io.IOException;
import java.util.Arrays;

public interface IPaceApplication extends ICardApplication {

	/**
	 * PIN identifiers run from 1 to 4 and are stored in PaceChannelAttributes as plain ints.
	 */
	public static final int PINID_MRZ = 1;
	public static final int PINID_CAN = 2;
	public static final int PINID_PIN = 3;
	public static final int PINID_PUK = 4;

	public static final byte[] DD_AUTHENTICATION_TERMINAL = new byte[] { 0x0,
			0x0, 0x0, 0x1, 0x10 };
	public static final byte[] DD_INSPECTION_SYSTEM = new byte[] { 0x3 };
	public static final byte[] DD_SIGNATURE_TERMINAL = new byte[] { 0x3 };

	public static class PaceChannelAttributes {

		private final int pinId;

		private final byte[] chat;

		public PaceChannelAttributes(int pinId, byte[] chat) {
			this.pinId = pinId;
			this.chat = chat;
		}

		/**
		 * A null template is stored as null bytes; an encoding failure is rethrown as
		 * CardApplicationException, so callers handle only that one exception type.
		 */
		public PaceChannelAttributes(int pinId,
				CertificateHolderAuthorizationTemplate chat)
				throws CardApplicationException {
			this.pinId = pinId;
			try {
				this.chat = (chat == null) ? null : chat.getDEREncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PaceChannelAttributes other = (PaceChannelAttributes) obj;
			// Arrays.equals compares content, so two different arrays holding the same encoding
			// are equal, and two null arrays are equal too.
			if (!Arrays.equals(chat, other.chat))
				return false;
			if (pinId != other.pinId)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((chat == null) ? 22 : Arrays.hashCode(chat));
			result = prime * result + pinId;
			return result;
		}

	}

	public void destroyPaceChannel() throws CardApplicationException;

	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel input) throws CardApplicationException;

	public boolean isNative();

	public boolean isPaceEstablished(IPinInfo pinInfo,
			CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException;

	public boolean supportsDestroy() throws CardApplicationException;

	public boolean supportsEid() throws CardApplicationException;

	public boolean supportsESign() throws CardApplicationException;

	public boolean supportsPace() throws CardApplicationException;

}
