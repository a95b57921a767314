/*
 * Reply stage under the Processing scheme that reports ongoing work. It carries an optional
 * message, two nullable float values named work and worked, a poll delay and an arbitrary state
 * object. Every reference-typed field is left out of the JSON when null. The int poll delay has no
 * such rule, so it is always written.
 */
package de.obvara.cloudsuite.gears.core.service.conversation.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.jackson.TypedDeserializer;
import de.obvara.tools.jackson.TypedSerializer;
import de.obvara.tools.jaxrs.ServiceParam;

@Deprecated
@ServiceParam
public class DtoProcessingStage extends de.obvara.conversation.service.client.api.DtoReplyStage {

	private final static int DEFAULT_DELAY = 500;

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Processing"; //$NON-NLS-1$

	@JsonInclude(Include.NON_NULL)
	private String message;

	@JsonInclude(Include.NON_NULL)
	private Float work;

	@JsonInclude(Include.NON_NULL)
	private Float worked;

	/**
	 * Starts at DEFAULT_DELAY, 500, so a stage built with the constructor carries that value until
	 * setPollDelay replaces it.
	 */
	private int pollDelay = DEFAULT_DELAY;

	/**
	 * Because the declared type is Object, state is written and read through the TypedSerializer
	 * and TypedDeserializer pair instead of Jackson's default handling.
	 */
	@JsonInclude(Include.NON_NULL)
	@JsonDeserialize(using = TypedDeserializer.class)
	@JsonSerialize(using = TypedSerializer.class)
	private Object state;

	public DtoProcessingStage() {
		super(SCHEME);
	}

	public String getMessage() {
		return message;
	}

	public int getPollDelay() {
		return pollDelay;
	}

	public Object getState() {
		return state;
	}

	public Float getWork() {
		return work;
	}

	public Float getWorked() {
		return worked;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPollDelay(int pollDelay) {
		this.pollDelay = pollDelay;
	}

	public void setState(Object result) {
		this.state = result;
	}

	public void setWork(Float work) {
		this.work = work;
	}

	public void setWorked(Float worked) {
		this.worked = worked;
	}

}
