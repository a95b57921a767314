/*
 * Builds ISO/IEC 7816 SELECT request APDUs for the master file, child DFs and EFs, a DF by name,
 * the parent, or any file id, and turns a SELECT response into file info. Every overload without a
 * resultType uses defaultResultType as P2, and getLE derives the Le value from that P2. getFCP
 * parses the response data, and createCardFileInfo wraps the parsed FCP. The selectUsingAny and
 * supportSelectParent flags change which P1 the child selects use and whether parent selects are
 * built at all.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileInfo;
import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.FCPbasedFileInfo;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * default ISO/IEC 7816 command that implements a select command.
 * <p>
 * Additional parameter choices can be activated using the properties of this
 * command.
 * 
 */
public class ISOCmdSelect extends AbstractCmd implements ICmdSelect {

	/**
	 * Sent as P2 by every overload that takes no resultType, and returned by getResultType(true).
	 */
	private int defaultResultType = P2_RESULT_FCP;

	/**
	 * whether card supports select parent
	 */
	private boolean supportSelectParent = true;

	/**
	 * When true, child DF and EF selects send P1_FILEID_ANY instead of their own specific P1
	 * values; createSelectAny and createSelectMf use P1_FILEID_ANY whatever this flag says.
	 */
	private boolean selectUsingAny = false;

	public ISOCmdSelect() {
		super();
	}

	/**
	 * Returns null when getFCP finds no FCP. Any exception raised while parsing or wrapping,
	 * including the CardApplicationException from getFCP, is logged and also turned into null.
	 */
	public CardFileInfo createCardFileInfo(ResponseAPDU response)
			throws CardApplicationException {
		try {
			FCP fcp = getFCP(response);
			if (fcp == null) {
				return null;
			}
			return new FCPbasedFileInfo(fcp);
		} catch (Exception e) {
			Log.warn("failed to create FCP for {}" + response); //$NON-NLS-1$
			return null;
		}
	}

	public RequestAPDU createSelectAny(CardFileId file) {
		return createSelectAny(file, getDefaultResultType());
	}

	/**
	 * The file id bytes go in as command data, and P1 is P1_FILEID_ANY whatever selectUsingAny is
	 * set to.
	 */
	public RequestAPDU createSelectAny(CardFileId file, int resultType) {
		int le = getLE(resultType);
		RequestAPDU request = new RequestAPDU(getCla(), INS, P1_FILEID_ANY, resultType,
				file.getBytes(), le, false);
		request.setLabel(getLabel() + " file " + file); //$NON-NLS-1$
		return request;
	}

	public RequestAPDU createSelectChildDf(CardFileId subDir) {
		return createSelectChildDf(subDir, getDefaultResultType());
	}

	public RequestAPDU createSelectChildDf(CardFileId subDir, int resultType) {
		// For example, with selectUsingAny false this sends P1_FILEID_DIR, and with it true it
		// sends P1_FILEID_ANY.
		int p1 = isSelectUsingAny() ? P1_FILEID_ANY : P1_FILEID_DIR;
		int le = getLE(resultType);
		RequestAPDU request = new RequestAPDU(getCla(), INS, p1, resultType,
				subDir.getBytes(), le, false);
		request.setLabel(getLabel() + " child DF " + subDir); //$NON-NLS-1$
		return request;
	}

	public RequestAPDU createSelectChildEf(CardFileId file) {
		return createSelectChildEf(file, getDefaultResultType());
	}

	public RequestAPDU createSelectChildEf(CardFileId file, int resultType) {
		int p1 = isSelectUsingAny() ? P1_FILEID_ANY : P1_FILEID_FILE;
		RequestAPDU request = new RequestAPDU(getCla(), INS, p1, resultType,
				file.getBytes(), getLE(resultType), false);
		request.setLabel(getLabel() + " child EF " + file); //$NON-NLS-1$
		return request;
	}

	public RequestAPDU createSelectDfName(CardFileName appId) {
		return createSelectDfName(appId, getDefaultResultType());
	}

	public RequestAPDU createSelectDfName(CardFileName appId, int resultType) {
		int le = getLE(resultType);
		RequestAPDU request = new RequestAPDU(getCla(), INS, P1_FILENAME, resultType,
				appId.getBytes(), le, false);
		request.setLabel(getLabel() + " DF " + appId); //$NON-NLS-1$
		return request;
	}

	public RequestAPDU createSelectMf() {
		return createSelectMf(getDefaultResultType());
	}

	/**
	 * The master file is selected by sending its fixed id through the same P1_FILEID_ANY path as
	 * createSelectAny.
	 */
	public RequestAPDU createSelectMf(int resultType) {
		int le = getLE(resultType);
		byte[] data = CardFileId.MF.getBytes();
		RequestAPDU request = new RequestAPDU(getCla(), INS, P1_FILEID_ANY, resultType,
				data, le, false);
		request.setLabel(getLabel() + " MF"); //$NON-NLS-1$
		return request;
	}

	/**
	 * Returns null when parent selection is switched off, so callers must check for null before
	 * sending.
	 */
	public RequestAPDU createSelectParent() {
		if (!isSupportSelectParent()) {
			return null;
		}
		return createSelectParent(getDefaultResultType());
	}

	public RequestAPDU createSelectParent(int resultType) {
		if (!isSupportSelectParent()) {
			return null;
		}
		// This constructor takes no data bytes, so the parent select carries no data field.
		RequestAPDU request = new RequestAPDU(getCla(), INS, P1_PARENT, resultType,
				getLE(resultType), false);
		request.setLabel(getLabel() + " parent"); //$NON-NLS-1$
		return request;
	}

	public Class<ICmdSelect> getCommandType() {
		return ICmdSelect.class;
	}

	public int getDefaultResultType() {
		return defaultResultType;
	}

	/**
	 * Only the single element parsed from offset 0 across the whole data is examined. Null is
	 * returned for null or empty data, for no parsable element, or for an identifier other than
	 * FCP.TAG. An IOException from parsing is rethrown as a CardApplicationException.
	 */
	public FCP getFCP(ResponseAPDU response) throws CardApplicationException {
		byte[] result = response.getData();
		if (result == null || result.length == 0) {
			return null;
		}
		try {
			TlvElement element = Iso7816BerElement.parseElement(result, 0,
					result.length);
			if (element == null) {
				return null;
			}
			if (element.getIdentifier() != FCP.TAG) {
				return null;
			}
			return new FCP(element);
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	public int getIns() {
		return INS;
	}

	public String getLabel() {
		return "select"; //$NON-NLS-1$
	}

	/**
	 * P2_RESULT_NONE maps to -1, and any other type, such as P2_RESULT_FCP, maps to 0.
	 */
	public int getLE(int resultType) {
		if (resultType == P2_RESULT_NONE) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * @param readFileInfo
	 *          If true indicates that we want to read meta data as a side
	 *          effect. If false we are not interested in the meta data.
	 * @return The type of return data to use.
	 */
	public int getResultType(boolean readFileInfo) {
		// Passing false yields P2_RESULT_NONE, for which getLE gives -1.
		return readFileInfo ? getDefaultResultType() : P2_RESULT_NONE;
	}

	public boolean isSelectUsingAny() {
		return selectUsingAny;
	}

	public boolean isSupportSelectParent() {
		return supportSelectParent;
	}

	public void setDefaultResultType(int defaultResultType) {
		this.defaultResultType = defaultResultType;
	}

	public void setSelectUsingAny(boolean selectUsingAny) {
		this.selectUsingAny = selectUsingAny;
	}

	public void setSupportSelectParent(boolean supportSelectParent) {
		this.supportSelectParent = supportSelectParent;
	}

}
