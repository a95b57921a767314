/*
 * Reply stage under the HttpRedirect scheme that carries a target URL, an out-of-band flag, and
 * optional name, specs and print values. The optional values are left out of the JSON when null.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import de.obvara.tools.jaxrs.ServiceParam;

@Deprecated
@ServiceParam
public class DtoHttpRedirectStage extends de.obvara.conversation.service.client.api.DtoReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:HttpRedirect"; //$NON-NLS-1$

	private boolean outOfBand;

	private String url;

	/**
	 * Only these three fields carry a NON_NULL rule. Under default mapper settings, url is still
	 * written when null, and the primitive outOfBand always appears, as false when never set.
	 */
	@JsonInclude(Include.NON_NULL)
	private String name;
	@JsonInclude(Include.NON_NULL)
	private String specs;
	@JsonInclude(Include.NON_NULL)
	private Boolean print;

	public DtoHttpRedirectStage() {
		super(SCHEME);
	}

	public DtoHttpRedirectStage(String url, boolean outOfBand) {
		// Calling this() sets the scheme before url and outOfBand are assigned.
		this();
		this.outOfBand = outOfBand;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public Boolean getPrint() {
		return print;
	}

	public String getSpecs() {
		return specs;
	}

	public String getUrl() {
		return url;
	}

	public boolean isOutOfBand() {
		return outOfBand;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOutOfBand(boolean outOfBand) {
		this.outOfBand = outOfBand;
	}

	public void setPrint(Boolean print) {
		this.print = print;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public void setUrl(String redirectUri) {
		this.url = redirectUri;
	}

}
