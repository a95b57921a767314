/*
 * Base for server-side actions. invoke wraps each call in an ActionInvocation, announces it to the
 * flow, runs the subclass's basicInvoke to get a conversation, and has the flow dispose of the
 * invocation once that conversation completes. An exception thrown by basicInvoke becomes a failed
 * conversation instead of propagating to the caller.
 */
package de.obvara.cloudsuite.gears.action;

import de.obvara.cloudsuite.gears.flow.common.CoreFlow;
import de.obvara.cloudsuite.gears.service.decorate.ConversationalIncovationHandler;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageTools;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ServerAction extends CommonAction implements IServerAction {

	private static final Logger Log = LoggerFactory.getLogger(ServerAction.class);

	/**
	 * A single handler shared by all instances, through which callResource routes its resource
	 * method calls.
	 */
	private static final InvocationHandler invocationHandler = new ConversationalIncovationHandler();

	public ServerAction() {
		super();
	}

	protected void basicAcquire(ActionInvocation invocation) {
		invocation.getFlow().invocationBegin(invocation);
	}

	protected abstract IConversation<?> basicInvoke(ActionInvocation invocation) throws Exception;

	protected void basicRelease(ActionInvocation invocation) {
		invocation.getFlow().invocationDispose(invocation);
	}

	protected Object callResource(Class<?> targetClass, String targetName, Object targetArg)
			throws NoSuchMethodException, Throwable {
		Object resource = getContext().getResource(targetClass);
		// The method is looked up by the argument's runtime class. A method whose parameter is
		// declared as a supertype is not found and throws NoSuchMethodException, and a null
		// targetArg throws NullPointerException.
		Method method = targetClass.getMethod(targetName, targetArg.getClass());
		return invocationHandler.invoke(resource, method, new Object[] { targetArg });
	}

	protected IConversation<?> createConversation(ActionInvocation invocation) {
		IConversation<?> conversation;
		try {
			conversation = basicInvoke(invocation);
		} catch (Exception e) {
			conversation = Conversation.failed(e);
		}
		// The conversation is stored on the invocation whether it succeeded or failed.
		invocation.setConversation(conversation);
		return conversation;
	}

	/**
	 * The default label.
	 * 
	 * @return The default label
	 */
	public String getLabel(ActionInvocation actionInvocation) {
		// construct default
		return MessageTools.getMessage(this, "label").getString();
	}

	@Override
	public IConversation<?> invoke(CoreFlow flow, IArgs args) {

		ActionInvocation invocation = new ActionInvocation(this, flow, args);
		basicAcquire(invocation);
		IConversation<?> conversation = createConversation(invocation);
		// Release runs on success or failure, pairing the earlier invocationBegin with
		// invocationDispose.
		conversation.whenComplete((result, ex) -> {
			basicRelease(invocation);
		});
		return conversation;
	}
}
