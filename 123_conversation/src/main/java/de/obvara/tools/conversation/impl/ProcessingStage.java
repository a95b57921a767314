package de.obvara.tools.conversation.impl;

/**
 * A reply stage telling the partner that work is going on; the partner acknowledges it again after
 * the poll delay.
 */
public class ProcessingStage extends ReplyStage {

	public static final String SCHEME = "urn:obvara:names:conversation:1.0:schemes:Processing";

	/**
	 * Poll delay in milliseconds used until another one is set.
	 */
	public static final int DEFAULT_DELAY = 500;

	private String message;

	/**
	 * work and worked stay null while unknown; for example, work 10 and worked 4 mean 4 of 10
	 * units done.
	 */
	private Float work;

	private Float worked;

	/**
	 * Starts at 500 ms; setPollDelay takes any value without a check.
	 */
	private int pollDelay = DEFAULT_DELAY;

	private Object state;

	public ProcessingStage() {
		super(SCHEME);
	}

	/**
	 * A processing stage showing <em>message</em>.
	 */
	public ProcessingStage(String message) {
		// this() runs first, so scheme and id are set before the message.
		this();
		this.message = message;
	}

	/**
	 * The message to show, or null.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * The suggested delay in milliseconds before the next acknowledgement.
	 */
	public int getPollDelay() {
		return pollDelay;
	}

	/**
	 * An opaque processing state relayed between server and client, or null.
	 */
	public Object getState() {
		return state;
	}

	/**
	 * The amount of work to do, or null if unknown.
	 */
	public Float getWork() {
		return work;
	}

	/**
	 * The amount of work done so far, or null if unknown.
	 */
	public Float getWorked() {
		return worked;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPollDelay(int pollDelay) {
		this.pollDelay = pollDelay;
	}

	public void setState(Object state) {
		this.state = state;
	}

	public void setWork(Float work) {
		this.work = work;
	}

	public void setWorked(Float worked) {
		this.worked = worked;
	}

}
