/*
 * Error message that carries a code and a text and serializes them under an error sub-args beside
 * type and id.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.functor.ArgsBuilder;

public class MessageError extends AbstractMessage {

	private final String code;

	private final String message;

	public MessageError(String code, String message) {
		super();
		this.code = code;
		this.message = message;
		created();
	}

	@Override
	public ArgsBuilder buildArgs(ArgsBuilder builder) {
		// The error block is written first, so the base type and id entries are put after it.
		builder.argsOpen("error").put("code", getCode())
				.put("message", getMessage()).argsClose();
		return super.buildArgs(builder);
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String getType() {
		return "error";
	}

}
