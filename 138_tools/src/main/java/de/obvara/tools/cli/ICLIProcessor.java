package de.obvara.tools.cli;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * Processes the options of a command line. Options work on a stack of
 * operands (for example documents: one option loads and pushes, the next
 * works on the top) and may keep data for the options that follow. The
 * processing ends with a result code (0 for success) and message.
 */
public interface ICLIProcessor extends IAttributeSupport {

	/**
	 * Forget the operands kept by {@link #saveOperands()}.
	 */
	public void freeOperands();

	/**
	 * The data kept under <code>key</code>.
	 */
	public Object getData(Object key);

	/**
	 * The operands from bottom to top.
	 */
	public Object[] getOperands();

	/**
	 * 0 means success; CLIProcessor uses -2 for a failure that set no code of its own.
	 */
	public int getResultCode();

	public String getResultMessage();

	public boolean isEmpty();

	/**
	 * The top operand, <code>null</code> if there is none.
	 */
	public Object peek();

	/**
	 * Remove and answer the top operand, <code>null</code> if there is none.
	 */
	public Object pop();

	/**
	 * CLIProcessor acquires a reference-counted operand here and releases it in pop.
	 */
	public void push(Object operand);

	/**
	 * Keep a copy of the current operands, for example for a script run by an
	 * option.
	 */
	public void saveOperands();

	/**
	 * Keep <code>value</code> under <code>key</code> for the options that
	 * follow.
	 */
	public void setData(Object key, Object value);

	public void setResultCode(int resultCode);

	public void setResultMessage(String resultMessage);
}
