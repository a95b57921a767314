/*
 * Named event message with an argument map. It serializes the arguments twice: once under event,
 * with the name as type, and once under args, beside a top-level name.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;

public class MessageEvent extends AbstractMessage {

	private final String name;

	private final IArgs args;

	public MessageEvent(String name, IArgs args) {
		super();
		this.name = name;
		this.args = args;
		created();
	}

	@Override
	public ArgsBuilder buildArgs(ArgsBuilder builder) {
		builder.argsOpen("event").put("type", getName())
				.putAll(getArgs()).argsClose().put("name", getName())
				.argsOpen("args").putAll(getArgs()).argsClose();
		return super.buildArgs(builder);
	}

	@Override
	public String getLabel() {
		// The event name is appended to the label, so label "x" with name "update" gives
		// "x[update]".
		return super.getLabel() + "[" + name + "]";
	}

	public IArgs getArgs() {
		return args;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return "event";
	}
}
