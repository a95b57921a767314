package de.obvara.tools.conversation.impl;

import java.net.URI;

/**
 * A reply stage asking the partner to open an url, in its own UI context or out of band (another
 * window or device).
 */
public class HttpRedirectStage extends ReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:HttpRedirect";

	private final String url;

	private final boolean outOfBand;

	/**
	 * Fixed at construction, whereas name, specs and print can still be set afterwards and stay
	 * null until then.
	 */
	private final boolean addConversationParameters;

	private String name;

	private String specs;

	/**
	 * A Boolean so that null can mean "not given", apart from true and false.
	 */
	private Boolean print;

	/**
	 * @param url
	 *            The url to open.
	 * @param outOfBand
	 *            <code>true</code> if the url is opened in another UI context.
	 * @param addConversationParameters
	 *            <code>true</code> if the conversation handle and stage id are added to the url as
	 *            query parameters when it is passed on.
	 */
	public HttpRedirectStage(String url, boolean outOfBand, boolean addConversationParameters) {
		super(SCHEME);
		// The url is stored as given, neither parsed nor checked.
		this.url = url;
		this.outOfBand = outOfBand;
		this.addConversationParameters = addConversationParameters;
	}

	/**
	 * @see #HttpRedirectStage(String, boolean, boolean)
	 */
	public HttpRedirectStage(URI url, boolean outOfBand, boolean addConversationParameters) {
		// A null URI throws NullPointerException here, while the String constructor takes null.
		this(url.toString(), outOfBand, addConversationParameters);
	}

	/**
	 * The name of the window to open, or null.
	 */
	public String getName() {
		return name;
	}

	/**
	 * <code>true</code> to have the opened page printed, or null to leave it open.
	 */
	public Boolean getPrint() {
		return print;
	}

	/**
	 * The features of the window to open, or null.
	 */
	public String getSpecs() {
		return specs;
	}

	/**
	 * The url to open.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * <code>true</code> if the conversation handle and stage id are added to the url.
	 */
	public boolean isAddConversationParameters() {
		return addConversationParameters;
	}

	/**
	 * <code>true</code> if the url is opened in another UI context.
	 */
	public boolean isOutOfBand() {
		return outOfBand;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrint(Boolean print) {
		this.print = print;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

}
