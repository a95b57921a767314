package de.obvara.pdf.app.endorsement;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.util.Date;

/**
 * One piece of evidence of an {@link Endorsement}: its place on a page (x, y, width, height,
 * alignment, zero based page index), when it was taken, texts describing it and its data (for
 * example the samples of a handwritten signature).
 */
public class EndorsementEvidence {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The evidence described by <code>args</code>: "x", "y", "width", "height", "hAlign",
	 * "vAlign", "page", "timestamp", "title", "label", "description" and "data".
	 */
	public static EndorsementEvidence createFromArgs(IArgs args) {
		EndorsementEvidence evidence = new EndorsementEvidence();
		// Missing position and size read as 0, missing alignments as "start", and a missing page
		// as index 0, the first page.
		evidence.setX(ArgTools.getFloat(args, "x", 0)); //$NON-NLS-1$
		evidence.setY(ArgTools.getFloat(args, "y", 0)); //$NON-NLS-1$
		evidence.setWidth(ArgTools.getFloat(args, "width", 0)); //$NON-NLS-1$
		evidence.setHeight(ArgTools.getFloat(args, "height", 0)); //$NON-NLS-1$
		evidence.setHAlign(ArgTools.getString(args, "hAlign", "start")); //$NON-NLS-1$ //$NON-NLS-2$
		evidence.setVAlign(ArgTools.getString(args, "vAlign", "start")); //$NON-NLS-1$ //$NON-NLS-2$
		evidence.setPage(ArgTools.getInt(args, "page", 0)); //$NON-NLS-1$
		Object timestamp = ArgTools.getObject(args, "timestamp", null); //$NON-NLS-1$
		// A Date is kept as it is, and a Number counts milliseconds since the epoch, so 1500 gives
		// one and a half seconds past it. Any other value, or none, leaves the timestamp null.
		if (timestamp instanceof Date) {
			evidence.setTimestamp((Date) timestamp);
		} else if (timestamp instanceof Number) {
			// longValue drops any fraction: 1500.9 becomes 1500 milliseconds.
			evidence.setTimestamp(new Date(((Number) timestamp).longValue()));
		}
		evidence.setTitle(ArgTools.getString(args, "title", null)); //$NON-NLS-1$
		evidence.setLabel(ArgTools.getString(args, "label", null)); //$NON-NLS-1$
		evidence.setDescription(ArgTools.getString(args, "description", null)); //$NON-NLS-1$
		// The data is stored as given; its type is not checked here.
		evidence.setData(ArgTools.getObject(args, "data", null)); //$NON-NLS-1$
		return evidence;
	}

	private float x;

	private float y;

	private float width;

	private float height;

	/**
	 * Same default as createFromArgs uses when "hAlign" or "vAlign" is missing.
	 */
	private String hAlign = "start"; //$NON-NLS-1$

	private String vAlign = "start"; //$NON-NLS-1$

	private int page;

	private Date timestamp;

	private String title;

	private String label;

	private String description;

	private Object data;

	public EndorsementEvidence() {
		super();
	}

	public Object getData() {
		return data;
	}

	/**
	 * The description used when neither evidence nor field give one.
	 */
	public String getDefaultDescription() {
		// Without a timestamp the time part is empty. trim() then drops whitespace the message
		// leaves at either end. The format follows the default locale and time zone.
		String time = timestamp == null ? "" : DateFormat.getDateTimeInstance().format(timestamp); //$NON-NLS-1$
		return Msg.getString("EndorsementEvidence.defaultDescription", time).trim(); //$NON-NLS-1$
	}

	/**
	 * The label used when neither evidence nor field give one.
	 */
	public String getDefaultLabel() {
		return Msg.getString("EndorsementEvidence.defaultLabel"); //$NON-NLS-1$
	}

	/**
	 * The title used when neither evidence nor field give one.
	 */
	public String getDefaultTitle() {
		return Msg.getString("EndorsementEvidence.defaultTitle"); //$NON-NLS-1$
	}

	public String getDescription() {
		return description;
	}

	public String getHAlign() {
		return hAlign;
	}

	public float getHeight() {
		return height;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The zero based page index.
	 */
	public int getPage() {
		return page;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public String getVAlign() {
		return vAlign;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHAlign(String hAlign) {
		this.hAlign = hAlign;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVAlign(String vAlign) {
		this.vAlign = vAlign;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
