package de.obvara.security.device.azure.processor;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

/**
 * Utility class for the package.
 * 
 */
/* package */final class PACKAGE {
	/*
	 * Constant for NLS support
	 */
	public static final IMessageBundle Messages = MessageTools.getMessageBundle(PACKAGE.class);

	/**
	 * Private constructor keeps this holder of the shared message bundle from being instantiated.
	 */
	private PACKAGE() {
	}

}
