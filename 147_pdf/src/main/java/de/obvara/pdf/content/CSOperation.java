package de.obvara.pdf.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import de.obvara.pdf.cos.COSObject;

/**
 * One operation of a content stream: an operator with its operands.
 */
public class CSOperation {

	private final CSOperator operator;

	private final List<COSObject> operands;

	public CSOperation(CSOperator operator) {
		this.operator = operator;
		this.operands = new ArrayList<COSObject>(4);
	}

	public CSOperation(CSOperator operator, COSObject[] operands) {
		this.operator = operator;
		// A null array gives an operation without operands. The elements are copied into the list,
		// so later changes to the array do not reach this operation.
		this.operands = new ArrayList<COSObject>(operands == null ? 0 : operands.length);
		if (operands != null) {
			this.operands.addAll(Arrays.asList(operands));
		}
	}

	/**
	 * Append <code>operand</code>.
	 *
	 * @param operand the operand
	 */
	public void addOperand(COSObject operand) {
		operands.add(operand);
	}

	/**
	 * @return the operator
	 */
	public CSOperator getOperator() {
		return operator;
	}

	/**
	 * @param index the operand position
	 * @return the operand at <code>index</code>
	 */
	public COSObject getOperand(int index) {
		return operands.get(index);
	}

	/**
	 * @return a copy of the operands
	 */
	public COSObject[] getOperands() {
		// Returns a new array on each call. Changing it leaves the operands unchanged, but the
		// operand objects themselves are shared.
		return operands.toArray(new COSObject[operands.size()]);
	}

	/**
	 * @return an iterator over the operands
	 */
	public Iterator<COSObject> getOperandIterator() {
		return operands.iterator();
	}

	/**
	 * @return true if this has the operator <code>other</code>
	 */
	public boolean matchesOperator(CSOperator other) {
		// Equality is by name, so an operator built outside the shared table still matches.
		return operator.equals(other);
	}

	/**
	 * @return the number of operands
	 */
	public int operandSize() {
		return operands.size();
	}

	/**
	 * Set the operand at <code>index</code>.
	 */
	public void setOperand(int index, COSObject operand) {
		operands.set(index, operand);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (COSObject operand : operands) {
			sb.append(operand).append(' ');
		}
		// Operands come before the operator, as in content stream syntax.
		sb.append(operator.getName());
		return sb.toString();
	}
}
