package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.util.Iterator;

public class Starcos34Tools {

	/**
	 * the LCS value for CREATED objects
	 */
	public static final int LCS_CREATED = 0x01;

	/**
	 * the LCS value for objects in INITIALIZATION
	 */
	public static final int LCS_INITIALIZATION = 0x03;

	/**
	 * the LCS value for ACTIVATED objects
	 */
	public static final int LCS_ACTIVATED = 0x05;

	/**
	 * the LCS value for DEACTIVATED objects
	 */
	public static final int LCS_DEACTIVATED = 0x04;

	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	public static final CardFilePath EF_PWDD = new CardFilePath("0015");

	public static final CardFilePath EF_KFPC = new CardFilePath("0016");

	public static final CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

	/**
	 * Get the current status of the security status evaluation counter (ssec) associated with this
	 * password.
	 * 
	 * @param card
	 * @param cardConnection
	 * @param pinInfo
	 *            the pin under consideration
	 * @return The failed evaluation count or 1 if there is an error or no matching entry
	 */
	public static int getSecurityStatusEvaluationCounter(ICardProduct card, ICardConnection cardConnection,
			IPinInfo pinInfo) {
		try {
			IFileSystemApplication fileSystem = card.createCardApplication(cardConnection,
					IFileSystemApplication.class);
			// Selecting the PIN's DF first is required because EF_PWDD is a short path relative to
			// the current DF.
			fileSystem.selectDf(pinInfo.getDirectory(), false);
			byte[][] pwddRecords = readRecordsPwdd(card, cardConnection);
			for (int i = 0; i < pwddRecords.length; i++) {
				byte[] pwddRecord = pwddRecords[i];
				TlvTemplate pwddTemplate = Iso7816BerElement.parseTemplate(pwddRecord, 0, pwddRecord.length);
				PwdDObject pwddObject = new PwdDObject(pwddTemplate);
				byte[] pwdReference = pwddObject.getPasswordReference();
				// The top bit of the PIN reference is dropped before comparing, e.g. 0x81 matches
				// a record reference of 0x01. Only the raw record byte is compared, so a record
				// byte of 0x81 would not match.
				if (pwdReference[0] != (pinInfo.getReference() & 0x7f)) {
					continue;
				}
				Iterator<PwdDSeObject> itSE = pwddObject.getSecurityEnvironmentObjects();
				// Only the first environment is consulted. A matching record without one falls
				// through to later records.
				if (itSE.hasNext()) {
					PwdDSeObject seObject = itSE.next();
					return seObject.getSecurityStatusEvaluationCounter();
				}
			}
			// 1 is returned both for "no match" and for any failure. Callers cannot tell these
			// apart from a real count of 1.
			return 1;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Get the serial number of the smartcard
	 * 
	 * @param card
	 * @param cardConnection
	 * @return The serialnumber
	 * @throws CardApplicationException
	 */
	public static byte[] getSerialNumber(ICardProduct card, ICardConnection cardConnection)
			throws CardApplicationException {
		return Starcos32Tools.getSerialNumber(card, cardConnection);
	}

	protected static byte[][] readRecordsPwdd(ICardProduct card, ICardConnection cardConnection)
			throws CardApplicationException {
		IFileSystemApplication fileSystem = card.createCardApplication(cardConnection,
				IFileSystemApplication.class);
		// Cached read with -1 as the record count, so results may not reflect changes written
		// after the first read.
		return fileSystem.readRecordsCached(EF_PWDD, -1);
	}

	private Starcos34Tools() {
		super();
	}
}
