package de.obvara.conversation.service.client.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.jackson.TypedDeserializer;
import de.obvara.tools.jackson.TypedSerializer;

/**
 * A {@link DtoReplyStage} that signals that the message loop should continue
 * because the current action is still processing.
 * 
 */
public class DtoProcessingStage extends DtoReplyStage {

	/**
	 * Polling delay in milliseconds used until the server sets another value.
	 */
	public static final int DEFAULT_DELAY = 500;

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Processing";

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String message;

	/**
	 * Work and worked are Float rather than float so that null can stand for unknown amount; for
	 * example work 10 and worked 4 would mean 40 percent done.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Float work;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Float worked;

	/**
	 * Always serialized, even at the default, because it is an int without an inclusion rule.
	 */
	private int pollDelay = DEFAULT_DELAY;

	/**
	 * The typed serializer lets an arbitrary state object survive the round trip to the client and
	 * back with its type.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonDeserialize(using = TypedDeserializer.class)
	@JsonSerialize(using = TypedSerializer.class)
	private Object state;

	public DtoProcessingStage() {
		super(SCHEME);
	}

	/**
	 * Optional message display
	 * 
	 * @return The optional message to display
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * A hint for the client to delay the next message.
	 * <p>
	 * The value should be set by the server to optimize the update frequency.
	 * 
	 * @return The suggested delay for next poll in millis.
	 * @see #setPollDelay(int)
	 */
	public int getPollDelay() {
		return pollDelay;
	}

	/**
	 * An opaque object, used to store the current processing object state.
	 * <p>
	 * The object might be any object graph that is annotated to be serializable
	 * by jackson.
	 * <p>
	 * This state might be used by the processing operation if it takes longer
	 * than one request to complete.
	 * 
	 * @return The current work state.
	 */
	public Object getState() {
		return state;
	}

	/**
	 * Return the amount of currently known work.
	 * <p>
	 * If this is not explicitly set the stage returns <code>null</code>
	 * indicating endless work.
	 * 
	 * 
	 * @return the amount of work to do.
	 */
	public Float getWork() {
		return work;
	}

	/**
	 * Return the amount of work done so far.
	 * <p>
	 * If this is not explicitly set the stage returns <code>null</code>
	 * indicating endless work
	 * 
	 * 
	 * @return teh amount of work done so far.
	 */
	public Float getWorked() {
		return worked;
	}

	/**
	 * @param message
	 *            The optional message to display
	 * @see #getMessage()
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param pollDelay
	 *            A hint for the client to delay the next message.
	 * @see #getPollDelay()
	 */
	public void setPollDelay(int pollDelay) {
		// The value is not checked, so zero or negative delays pass through as given.
		this.pollDelay = pollDelay;
	}

	/**
	 * @param result
	 *            An opaque value that is repeatedly relayed between server and
	 *            client.
	 * @see #getState()
	 */
	public void setState(Object result) {
		this.state = result;
	}

	/**
	 * @param work
	 *            If set, the total amount of work.
	 */
	public void setWork(Float work) {
		this.work = work;
	}

	/**
	 * Set the amount of work already done.
	 * 
	 * 
	 * @param worked
	 *            The amount of work already done.
	 */
	public void setWorked(Float worked) {
		this.worked = worked;
	}
}
