/*
 * Holds the per-transaction CMP values: sender nonce, recipient nonce and transaction id. The
 * constructor fills the 16-byte sender nonce and transaction id from a SecureRandom. The recipient
 * nonce stays null until set. Getters and setters pass the arrays by reference.
 */
package de.obvara.security.cmp;

import java.security.SecureRandom;
import java.util.Random;

public class CMPSession {

	private byte[] senderNonce = new byte[16];

	private byte[] recipientNonce;

	private byte[] transId = new byte[16];

	private Random random;

	public CMPSession() {
		super();
		this.random = new SecureRandom();
		init();
	}

	protected Random getRandom() {
		return random;
	}

	public byte[] getRecipientNonce() {
		return recipientNonce;
	}

	public byte[] getSenderNonce() {
		return senderNonce;
	}

	public byte[] getTransId() {
		return transId;
	}

	/**
	 * Runs from the constructor after random has been assigned, so getRandom is already non-null
	 * here.
	 */
	protected void init() {
		// initialize senderNonce and transaction id
		getRandom().nextBytes(senderNonce);
		getRandom().nextBytes(transId);
	}

	public void setRecipientNonce(byte[] recipientNonce) {
		this.recipientNonce = recipientNonce;
	}

	public void setSenderNonce(byte[] senderNonce) {
		this.senderNonce = senderNonce;
	}

	public void setTransId(byte[] transId) {
		this.transId = transId;
	}

}
