package de.obvara.security.signature.common;

import de.obvara.tools.conversation.impl.Conversation;

/**
 * One pending signature of a signer's batch: the data to be signed, the conversation that
 * completes with the signature and the signature once it is there. The signer fills the fields.
 */
public class SignatureTask {

	/**
	 * The position of the task among all tasks of its signer.
	 */
	public int index;

	/**
	 * A display name of the task, for devices that show the signatures to the user.
	 */
	public String name;

	/**
	 * The data to be signed.
	 */
	public IToBeSignedData toBeSignedData;

	/**
	 * The conversation that completes with {@link #signatureData}.
	 */
	public Conversation<ISignatureData> conversation;

	/**
	 * The signature, once the device created it.
	 */
	public ISignatureData signatureData;

}
