/*
 * Describes a card command by its CLA and INS values; createRaw merges them with caller-given P1,
 * P2 and data into a request labelled "raw".
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;

public interface ICommand {
	public default RequestAPDU createRaw(int p1, int p2, byte[] data) {
		RequestAPDU request = new RequestAPDU(
				getCla(),
				getIns(),
				p1, p2, data,
				false);
		request.setLabel("raw");
		return request;
	}

	public int getCla();

	public Class getCommandType();

	public int getIns();

}
