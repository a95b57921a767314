package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.ICredentialSpec;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one authentication in progress: its context, its conversation, the args it was
 * started with, the verified credential and free attributes that verifiers may add. The state is
 * kept as attribute of its conversation, so it can be found again by the conversation's handle.
 * It presents itself with the label and the purpose of the credential spec of its module.
 */
public class CommonAuthenticationState implements IPresentationSupport {

	/**
	 * Key of the state among the attributes of its conversation.
	 */
	public static final Object ATTR_AUTH_STATE = new Attribute("authState");

	/**
	 * The state kept with <em>conversation</em>, null if there is none.
	 */
	public static CommonAuthenticationState getAuthState(IConversation<?> conversation) {
		// A null conversation is treated like one without a state.
		if (conversation == null) {
			return null;
		}
		Object value = conversation.getAttribute(ATTR_AUTH_STATE);
		// Covers both a missing attribute and a value of another type under the same key; either
		// gives null.
		if (value instanceof CommonAuthenticationState) {
			return (CommonAuthenticationState) value;
		}
		return null;
	}

	private final IArgs args;

	/**
	 * Read and written only inside the synchronized getAttribute and setAttribute.
	 */
	private final Map<Object, Object> attributes = new HashMap<>();

	private final CommonAuthenticationContext authenticationContext;

	private final IConversation<CommonAuthenticationState> conversation;

	private ICredential credential;

	public CommonAuthenticationState(CommonAuthenticationContext authenticationContext,
			IConversation<CommonAuthenticationState> conversation, IArgs args) {
		super();
		this.authenticationContext = authenticationContext;
		this.conversation = conversation;
		this.args = args;
	}

	public IArgs getArgs() {
		return args;
	}

	/**
	 * The spec of the credential asked for, if it is a {@link CommonCredentialSpec}.
	 */
	private CommonCredentialSpec getCommonCredentialSpec() {
		// A missing context, a missing module or a spec of another type yields null label and
		// description rather than an exception.
		if (authenticationContext == null || authenticationContext.getAuthenticationModule() == null) {
			return null;
		}
		ICredentialSpec spec = authenticationContext.getAuthenticationModule().getCredentialSpec();
		return spec instanceof CommonCredentialSpec ? (CommonCredentialSpec) spec : null;
	}

	/**
	 * The purpose of the credential spec.
	 */
	@Override
	public String getDescription() {
		CommonCredentialSpec spec = getCommonCredentialSpec();
		return spec == null ? null : spec.getPurpose();
	}

	@Override
	public String getIconName() {
		// No icon is offered for an authentication state.
		return null;
	}

	/**
	 * The label of the credential spec.
	 */
	@Override
	public String getLabel() {
		CommonCredentialSpec spec = getCommonCredentialSpec();
		return spec == null ? null : spec.getLabel();
	}

	@Override
	public String getTip() {
		// Same text as the description, so it is null whenever the spec has no purpose.
		return getDescription();
	}

	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public CommonAuthenticationContext getAuthenticationContext() {
		return authenticationContext;
	}

	public IConversation<CommonAuthenticationState> getConversation() {
		return conversation;
	}

	/**
	 * The credential once it has been verified, null before.
	 */
	public ICredential getCredential() {
		return credential;
	}

	public synchronized void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public void setCredential(ICredential credential) {
		this.credential = credential;
	}

}
