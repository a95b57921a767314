package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A stage that the server expects to be processed by the client in a proper
 * way.
 * <p>
 * The proper processing way is usually defined by a {@link ReplyStrategy}
 * identified by the {@link ReplyStage}-scheme. This is the most appropriate way
 * to handle the stage contents.
 * <p>
 * Only a well defined set of possible stage contents is defined, since other
 * content is assumed to be redered to work properly.
 * <p>
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "scheme", visible = true)
@JsonSubTypes({
		// Each name must equal the SCHEME constant passed by that subclass's constructor, or a
		// serialized stage cannot be read back.
		@JsonSubTypes.Type(value = DtoCancelStage.class, name = DtoCancelStage.SCHEME),
		@JsonSubTypes.Type(value = DtoErrorStage.class, name = DtoErrorStage.SCHEME),
		@JsonSubTypes.Type(value = DtoHttpRedirectStage.class, name = DtoHttpRedirectStage.SCHEME),
		@JsonSubTypes.Type(value = DtoIdleStage.class, name = DtoIdleStage.SCHEME),
		@JsonSubTypes.Type(value = DtoProcessingStage.class, name = DtoProcessingStage.SCHEME),
		@JsonSubTypes.Type(value = DtoRequestInputStage.class, name = "urn:obvara:names:conversation:1.0:schemes:RequestInput"),
		@JsonSubTypes.Type(value = DtoResultStage.class, name = DtoResultStage.SCHEME) })
@JsonPropertyOrder({ "scheme", "id" })
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class DtoReplyStage {

	// The scheme is both a normal field and the type id; with EXISTING_PROPERTY and visible true
	// Jackson reads it to choose the subclass and then also fills this field.
	private String scheme;
	// An empty or null id is left out of the JSON.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private String id;

	protected DtoReplyStage(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * Unique stage id that changes every time the stage contents changes.
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * The uri of the format that describes the reply stage handling
	 * requirements.
	 * 
	 * @return The stage scheme.
	 * 
	 */
	public String getScheme() {
		return scheme;
	}

	/**
	 * Return <code>true</code> if the proposed stage content is the final value.
	 * 
	 * @return
	 */
	@JsonIgnore
	public boolean isFinal() {
		return false;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	protected void setScheme(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		return "ReplyStage(" + getScheme() + "," + getId() + ")";
	}

}
