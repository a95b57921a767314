/*
 * Checked exception for failures while creating an aspect's implementation; its localized message
 * wraps the plain message in text from the package message bundle.
 */
package com.rentatix.application.aspect;

import de.obvara.tools.message.IMessageBundle;

public class AspectImplException extends Exception {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Constructor
	 */
	public AspectImplException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public AspectImplException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 * @param cause
	 */
	public AspectImplException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param cause
	 */
	public AspectImplException(Throwable cause) {
		super(cause);
	}

	public String getLocalizedMessage() {
	      // Passes getMessage() as the one argument of key AspectImplException.Message; when built
	      // only from a cause, Throwable sets that message to the cause's toString.
	      return Msg.getString("AspectImplException.Message", new Object[] {
			    getMessage() });
	}

}
