/*
 * Records one run of a server action: the action, the flow it runs in, a copy of the caller's
 * arguments, the resources it touches and, once set, the conversation it produced. Its label names
 * the action and lists the resources, and it also serves as both the tip and the description for
 * presentation.
 */
package de.obvara.cloudsuite.gears.action;

import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.cloudsuite.gears.flow.common.IResourceHolder;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActionInvocation implements IResourceHolder, IPresentationSupport {

	public final static String ARG_EMBEDDED = "embedded";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final CoreFlow flow;

	private final IArgs args;

	private final ServerAction action;

	/**
	 * Callers fill this through the live list that getResources returns, and getLabel builds its
	 * text from whatever it holds at call time.
	 */
	private final List<Object> resources = new ArrayList<>();

	private IConversation<?> conversation;

	public ActionInvocation(ServerAction action, CoreFlow flow, IArgs args) {
		super();
		this.action = action;
		this.flow = flow;
		// Stores args.copy() rather than the caller's object, so a null args throws
		// NullPointerException here.
		this.args = args.copy();
	}

	public ServerAction getAction() {
		return action;
	}

	public IArgs getArgs() {
		return args;
	}

	public IConversation<?> getConversation() {
		return conversation;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public CoreFlow getFlow() {
		return flow;
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getLabel() {
		StringBuilder sb = new StringBuilder();
		for (Object resource : resources) {
			sb.append("'");
			sb.append(PresentationAdapter.create(resource, "Objekt").getLabel());
			sb.append("', ");
		}
		// Drops the trailing ", " after the last entry, so resources A and B give 'A', 'B'. With
		// no resources the list text stays empty.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 2);
		}
		return Msg.getString("ActionInvocation.label", getAction().getLabel(this), sb.toString());
	}

	@Override
	public List<Object> getResources() {
		return resources;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	public boolean isEmbedded() {
		// Defaults to false when the embedded argument is absent.
		return ArgTools.getBoolStrict(getArgs(), ARG_EMBEDDED, false);
	}

	protected void setConversation(IConversation<?> conversation) {
		this.conversation = conversation;
	}
}
