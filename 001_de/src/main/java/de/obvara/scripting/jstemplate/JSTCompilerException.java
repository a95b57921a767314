package de.obvara.scripting.jstemplate;

/**
 * A compiler exception.
 * 
 */
@SuppressWarnings("serial")
public class JSTCompilerException extends Exception {

	/** The column number of the error. */
	private int column = 0;

	/** The line number of the error. */
	private int line = 0;

	/**
	 * The column number of the error.
	 * 
	 * @return The column number of the error.
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * The line number of the error.
	 * 
	 * @return The line number of the error.
	 */
	public int getLine() {
		return line;
	}

	/**
	 * Create a new instance of {@link JSTCompilerException}.
	 * 
	 * @param msg
	 *            A readable message.
	 */
	public JSTCompilerException(String msg) {
		super(msg);
	}

	/**
	 * Create a new instance of {@link JSTCompilerException}.
	 * 
	 * @param msg
	 *            A readable message.
	 * @param cause
	 *            The {@link Throwable} that caused the exception.
	 */
	public JSTCompilerException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Create a new instance of {@link JSTCompilerException}.
	 * 
	 * @param msg
	 *            A readable message.
	 * @param line
	 *            The line number of the error.
	 * @param column
	 *            The column number of the error.
	 * @param cause
	 *            The {@link Throwable} that caused the exception.
	 */
	public JSTCompilerException(String msg, int line, int column, Throwable cause) {
		// The line and column are set only by this constructor and stay 0 when either of the other
		// constructors is used.
		super(msg, cause);
		this.line = line;
		this.column = column;
	}
}
