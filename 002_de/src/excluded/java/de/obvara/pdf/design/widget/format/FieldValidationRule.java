package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;

/**
 * The base class implementation for all field validation rules.
 * 
 */
public abstract class FieldValidationRule extends CommonScriptBasedObject {
	/**
	 * As validation scripts are very free-style, we only offer a custom object
	 * and the null object
	 */
	public static final String[] TYPES = { //
			"none", CustomValidationRule.TYPE }; //$NON-NLS-1$

	public static FieldValidationRule createFromField(PDAcroFormField field) {

		// Read from the field itself, not from the logical root as formats are.
		String script = JSFieldTools.getJavaScript(field,
				PDAdditionalActions.CN_trigger_V);
		// Fields without a validation script all get this one shared instance.
		FieldValidationRule rule = NULLRULE;
		if (script != null) {
			rule = FunctionParser.parseValidationRule(script);
			rule.setValidationScript(script);
		}
		return rule;
	}

	/**
	 * Factory method to instantiate the correct FieldValidationRule
	 * 
	 */
	public static FieldValidationRule createNew(String type) {
		if ("none".equals(type)) { //$NON-NLS-1$
			return new NullValidationRule();
		} else if (CustomValidationRule.TYPE.equals(type)) {
			return new CustomValidationRule();
		}
		return null;
	}

	/**
	 * The rule that is used in a field that does not have a validation script
	 * attached. Must be immutable.
	 * 
	 */
	protected static final FieldValidationRule NULLRULE = new NullValidationRule();

	private String validationScript = null;

	protected FieldValidationRule() {
		super();
		// Starts as "" rather than null, so a new rule writes an empty script on commit.
		validationScript = ""; //$NON-NLS-1$
	}

	@Override
	protected void basicCommit(PDAcroFormField field) {
		// Unlike calculation rules, this touches no calculation order and triggers no
		// recalculation.
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_V,
				getValidationScript());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FieldValidationRule)) {
			return false;
		}
		FieldValidationRule other = (FieldValidationRule) obj;
		// Equal only with the same type and the same script, where two null scripts count as
		// equal.
		if (!getType().equals(other.getType())) {
			return false;
		}
		if (getValidationScript() == null) {
			if (other.getValidationScript() != null) {
				return false;
			}
		} else if (!getValidationScript().equals(other.getValidationScript())) {
			return false;
		}
		return true;
	}

	public String getValidationScript() {
		return validationScript;
	}

	public void setValidationScript(String validationScript) {
		this.validationScript = validationScript;
	}

	@Override
	protected IScriptBasedObject parseObject(PDAcroFormField field) {
		return createFromField(field);
	}

}
