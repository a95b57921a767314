/*
 * Reads a gzip-compressed text from a card file. The setters name the file and the two-byte slots
 * that give the data's offset and length, and they must be set before readContent is called.
 */
package de.obvara.security.smartcard.product.gematik.ehc.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface IReadXMLData extends ICardApplication {

	public String readContent() throws CardApplicationException;

	public void setFileSystemId(String fileSystemId);

	public void setLengthSlot(int lengthSlot);

	public void setOffsetEndSlot(int offsetEndSlot);

	public void setOffsetStartSlot(int offsetStartSlot);

}
