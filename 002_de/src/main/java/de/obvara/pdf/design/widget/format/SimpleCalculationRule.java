/*
 * Calculation rule that applies one aggregate operator to a list of field names. It produces a
 * single AFSimple_Calculate call as the field's calculation script.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleCalculationRule extends FieldCalculationRule {
	public static final String TYPE = "simple"; //$NON-NLS-1$
	public static final String OPERATOR_SUM = "SUM"; //$NON-NLS-1$
	public static final String OPERATOR_PRD = "PRD"; //$NON-NLS-1$
	public static final String OPERATOR_AVG = "AVG"; //$NON-NLS-1$
	public static final String OPERATOR_MIN = "MIN"; //$NON-NLS-1$
	public static final String OPERATOR_MAX = "MAX"; //$NON-NLS-1$

	/**
	 * Operator codes are written literally into the script and also used to build message keys for
	 * labels.
	 */
	public static final String OPERATORS[] = new String[] { OPERATOR_SUM,
			OPERATOR_PRD, OPERATOR_AVG, OPERATOR_MIN, OPERATOR_MAX };

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String operator = OPERATOR_SUM;
	/**
	 * Holds field names as Strings; generateScripts casts each element to String.
	 */
	private List fields = new ArrayList();

	public String getType() {
		return TYPE;
	}

	public List getFields() {
		return fields;
	}

	public void setFields(List fields) {
		this.fields = fields;
	}

	public void addField(String field) {
		fields.add(field);
	}

	public void removeField(String field) {
		fields.remove(field);
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * For example, SUM over fields "a" and "b" gives AFSimple_Calculate('SUM', new
	 * Array('a','b'));. An empty list gives new Array(). Names are placed inside single quotes
	 * without escaping.
	 */
	@Override
	protected void generateScripts() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("AFSimple_Calculate"); //$NON-NLS-1$
		buffer.append("('").append(getOperator()).append("', new Array("); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (Iterator walk = getFields().iterator(); walk.hasNext();) {
			String fieldName = (String) walk.next();
			buffer.append("'").append(fieldName).append("'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (walk.hasNext()) {
				buffer.append(","); //$NON-NLS-1$
			}
		}
		buffer.append("));"); //$NON-NLS-1$
		setCalculationScript(buffer.toString());
	}

	/**
	 * Looks up the key SimpleCalculationRule.OperatorLabel.<operator> in the package message
	 * bundle.
	 */
	public String getOperatorLabel(String operator) {
		String key = "SimpleCalculationRule.OperatorLabel."+operator; //$NON-NLS-1$
		return Msg.getString(key);
	}
}
