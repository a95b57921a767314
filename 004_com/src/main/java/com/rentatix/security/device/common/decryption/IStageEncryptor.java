package com.rentatix.security.device.common.decryption;

import de.obvara.processor.model.IProcessor;

/**
 * An Encryptor for a stage. 
 */
public interface IStageEncryptor extends IProcessor {
	
	/**
	 * A certificate identifier containing information about the 
	 * recipient's certificate.
	 */
	public final static String ARG_RECIPIENTIDENTIFIER = "recipientIdentifier";

	/**
	 * The additional recipients of a stage's result. They complement the
	 * recipient identified by the "recipientIdentifier" attribute.
	 */
	public final static String ARG_RECIPIENTS = "recipients";
}
