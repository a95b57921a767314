package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A {@link DtoReplyStage} that redirects to an url.
 * 
 */
public class DtoHttpRedirectStage extends DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:HttpRedirect";

	/**
	 * Defaults to false, meaning the url replaces the current UI context.
	 */
	private boolean outOfBand;

	private String url;

	/**
	 * The optional window parameters are omitted from the JSON while null, so clients see them
	 * only when set.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String name;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String specs;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Boolean print;

	public DtoHttpRedirectStage() {
		super(SCHEME);
	}

	/**
	 * Create a Stage with an initialized url.
	 * 
	 * @param url
	 *            The url the client should be redirected to.
	 * @param outOfBand
	 *            If <code>true</code> the url leads to another UI context.
	 */
	public DtoHttpRedirectStage(String url, boolean outOfBand) {
		// Chaining to this() keeps the scheme set, which the type id of the JSON depends on.
		this();
		this.outOfBand = outOfBand;
		this.url = url;
	}

	/**
	 * @return The redirect name.
	 * @see #setName(String)
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return <code>null</code> or the value for the <i>print</i> parameter.
	 * @see #setPrint(Boolean)
	 */
	public Boolean getPrint() {
		return print;
	}

	/**
	 * @return <code>null</code> or the value for the <i>specs</i> parameter.
	 * @see #setSpecs(String)
	 */
	public String getSpecs() {
		return specs;
	}

	/**
	 * @return The uri that is to be opened in another UI context
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return If <code>true</code> the uri leads to another UI context.
	 * @see #setOutOfBand(boolean)
	 */
	public boolean isOutOfBand() {
		return outOfBand;
	}

	/**
	 * Define a name for the newly opened window.
	 * 
	 * @param name
	 *            The new name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * If set to <code>true</code> the uri opens another UI context and not the
	 * logically current one.
	 * 
	 * @param outOfBand
	 */
	public void setOutOfBand(boolean outOfBand) {
		this.outOfBand = outOfBand;
	}

	/**
	 * @param print
	 *            The value for the <i>print</i> parameter. e.g.
	 *            <code>true</code> to force printing.
	 */
	public void setPrint(Boolean print) {
		this.print = print;
	}

	/**
	 * @param specs
	 *            The value for the <i>specs</i> parameter.
	 */
	public void setSpecs(String specs) {
		this.specs = specs;
	}

	/**
	 * @param redirectUri
	 *            the redirectUri to set
	 */
	public void setUrl(String redirectUri) {
		this.url = redirectUri;
	}

}
