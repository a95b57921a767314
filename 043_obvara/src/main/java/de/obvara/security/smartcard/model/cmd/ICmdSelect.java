package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/***
 * Handler to create APDUs that implement <code>SELECT FILE</code> commands.
 */
public interface ICmdSelect extends ICommand {

	/**
	 * The instruction byte of this command class.
	 */
	static final int INS = 0xA4;

	/**
	 * 0x00 This occurrence constant defines the command to be FIRST.
	 */
	public static final int P2_OCCURRENCE_FIRST = 0x00;

	/**
	 * 0x01 This occurrence constant defines the command to be LAST.
	 */
	public static final int P2_OCCURRENCE_LAST = 0x01;

	/**
	 * 0x02 This occurrence constant defines the command to be NEXT.
	 */
	public static final int P2_OCCURRENCE_NEXT = 0x02;

	/**
	 * 0x03 This occurrence constant defines the command to be PREVIOUS.
	 */
	public static final int P2_OCCURRENCE_PREVIOUS = 0x03;

	// P2 defines the RESULT of select
	/**
	 * <code>0x00</code> This p2 constant defines the FCI result.
	 */
	public static final int P2_RESULT_FCI = 0x00;
	/**
	 * <code>0x04</code> This p2 constant defines the FCP result.
	 */
	public static final int P2_RESULT_FCP = 0x04;
	/**
	 * <code>0x08</code> This p2 constant defines the FMD result.
	 */
	public static final int P2_RESULT_FMD = 0x08;

	/**
	 * <code>0x0C</code> This p2 constant defines the result for SELECT to
	 * terminate (no fci required).
	 */
	public static final int P2_RESULT_NONE = 0x0C;

	// P1 Constants
	/**
	 * <code>0x00</code> this P1 value defines the data as the (possibly
	 * truncated) identifier of any file
	 */
	public static final int P1_FILEID_ANY = 0x00; // select mf/df /ef by fileId

	/**
	 * <code>0x01</code> this P1 value defines the data as the (possibly
	 * truncated) identifier of an immediate child DF
	 */
	public static final int P1_FILEID_DIR = 0x01; // select df /ef by id

	/**
	 * <code>0x02</code> this P1 value defines the data as the (possibly
	 * truncated) identifier of an immediate child EF
	 */
	public static final int P1_FILEID_FILE = 0x02; // select ef by id

	/**
	 * <code>0x03</code> this P1 value defines a parent selection. This
	 * request must be answered with an error status if MF is the current DF
	 */
	public static final int P1_PARENT = 0x03; // select parent

	/**
	 * <code>0x04</code> this P1 value defines the data as the whole file name
	 */
	public static final int P1_FILENAME = 0x04; // select df by name

	/**
	 * <code>0x08</code>
	 */
	public static final int P1_FILEPATH_ABSOLUTE = 0x08; // select file by
	// absolute path

	/**
	 * <code>0x09</code>
	 */
	public static final int P1_FILEPATH_RELATIVE = 0x09; // select file by
	// relative path

	CardFileInfo createCardFileInfo(ResponseAPDU response)
			throws CardApplicationException;

	/**
	 * 
	 * @param child
	 * @return
	 */
	RequestAPDU createSelectAny(CardFileId child);

	/**
	 * The resultType takes one of the P2_RESULT constants, for example P2_RESULT_NONE when no file
	 * control information is needed.
	 */
	RequestAPDU createSelectAny(CardFileId child, int resultType);

	/**
	 * Selects an immediate child DF of the current DF.
	 */
	RequestAPDU createSelectChildDf(CardFileId child);

	/**
	 * The resultType takes one of the P2_RESULT constants.
	 */
	RequestAPDU createSelectChildDf(CardFileId child, int resultType);

	/**
	 * Selects an immediate child EF of the current DF.
	 */
	RequestAPDU createSelectChildEf(CardFileId child);

	/**
	 * The resultType takes one of the P2_RESULT constants.
	 */
	RequestAPDU createSelectChildEf(CardFileId child, int resultType);

	/***
	 * Create a SELECT to the given child DF. Return the <code>File Control
	 * Parameter</code>
	 * 
	 * @param name
	 *            The CardFileId name of the DF
	 */
	RequestAPDU createSelectDfName(CardFileName name);

	/***
	 * Create a SELECT to the given child DF. <br>
	 * 
	 * @param name
	 *            The CardFileId name of the DF
	 * @param resultType
	 *            Specifies the kind of result to be returned
	 * @return
	 */
	RequestAPDU createSelectDfName(CardFileName name, int resultType);

	/****
	 * Create a SELECT to the MF.
	 */
	RequestAPDU createSelectMf();

	/**
	 * Create a SELECT to the given MF. <br>
	 * 
	 * @param resultType
	 *            Specifies the kind of result to be returned
	 * @return
	 */
	RequestAPDU createSelectMf(int resultType);

	/**
	 * Select the parent of the current DF.
	 * 
	 * @return
	 */
	RequestAPDU createSelectParent();

	/**
	 * Select the parent of the current DF.
	 * 
	 * @return
	 */
	RequestAPDU createSelectParent(int resultType);

	/**
	 * 
	 * @param rep
	 * @return
	 * 
	 * @throws CardApplicationException
	 */
	FCP getFCP(ResponseAPDU rep) throws CardApplicationException;

	/**
	 * Return the resultType according to the given <code>doFCI</code> value.
	 * 
	 * @param doFCI
	 * @return
	 */
	int getResultType(boolean doFCI);

}
