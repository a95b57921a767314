package de.obvara.stage.report.model;

/**
 * One validation message of a report element: its severity, the level text (error or warning)
 * and the message text.
 */
public class Message {

	public int severity;

	public String level;

	public String text;

	/**
	 * severity is the number and level its text; both are stored as given.
	 */
	public Message(int severity, String level, String text) {
		super();
		this.severity = severity;
		this.level = level;
		this.text = text;
	}
}
