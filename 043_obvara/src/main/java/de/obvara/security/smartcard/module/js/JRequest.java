/*
 * Read-only script view of a RequestAPDU that exposes the header fields, data, le and encoded
 * bytes. Unlike the card and connection wrappers it is not cached: each create builds a new
 * instance, and a null request gives null.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.card.RequestAPDU;

public class JRequest {

	public static JRequest create(RequestAPDU request) {
		if (request == null) {
			return null;
		}
		return new JRequest(request);
	}

	private final RequestAPDU request;

	protected JRequest(RequestAPDU request) {
		super();
		this.request = request;
	}

	public byte[] getBytes() {
		return request.getBytes();
	}

	public int getCla() {
		return request.getCla();
	}

	public byte[] getData() {
		return request.getData();
	}

	public int getIns() {
		return request.getIns();
	}

	public int getLe() {
		return request.getLe();
	}

	public int getLength() {
		return request.getLength();
	}

	public int getP1() {
		return request.getP1();
	}

	public int getP2() {
		return request.getP2();
	}

	/**
	 * Protected so that JConnection.transmit, in the same package, can unwrap it.
	 */
	protected RequestAPDU getRequest() {
		return request;
	}
}
