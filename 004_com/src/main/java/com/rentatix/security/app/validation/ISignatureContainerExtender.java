/*
 * Marks container processors that extend and accept a signatureContainerState argument.
 */
package com.rentatix.security.app.validation;

public interface ISignatureContainerExtender extends ISignatureContainerProcessor {
	public static final String ARG_SIGNATURE_CONTAINER_STATE = "signatureContainerState";
}
