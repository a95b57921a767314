/*
 * Base for the messages that pass through a message channel: each one is a promise, and its type
 * string drives both serialization and equality.
 */
package de.obvara.cloudsuite.io.common;

import de.obvara.tools.concurrent.AbstractPromise;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;

public abstract class AbstractMessage extends AbstractPromise {

	public AbstractMessage() {
		super();
	}

	public AbstractMessage(String label) {
		super(label);
	}

	@SuppressWarnings("unchecked")
	public ArgsBuilder buildArgs(ArgsBuilder builder) {
		builder.put("type", getType()).put("id", getId());
		return builder;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AbstractMessage) {
			return equalsTyped((AbstractMessage) obj);
		}
		return false;
	}

	/**
	 * Equality compares only the type string, so two messages of the same type are equal even when
	 * their ids or payloads differ.
	 */
	protected boolean equalsTyped(AbstractMessage other) {
		if (!other.getType().equals(getType())) {
			return false;
		}
		return true;
	}

	public abstract String getType();

	/**
	 * Subclasses extend buildArgs, so the fresh Args collects their own fields plus type and id.
	 */
	public IArgs toArgs() {
		Args args = Args.create();
		buildArgs(new ArgsBuilder(args));
		return args;
	}

}
