/*
 * Validation rules are kept as the JavaScript of a field's V trigger action. createFromField reads
 * that script, lets FunctionParser choose the concrete rule, and stores the raw text on it;
 * createNew supports only "none" and "custom". basicCommit writes the current script back to the
 * same trigger.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;

public abstract class FieldValidationRule extends CommonScriptBasedObject {

	public static final String TYPES[] = { "none", "custom" }; //$NON-NLS-1$
	
	public static FieldValidationRule createFromField(PDAcroFormField field) {
		// The local variable holds the V trigger's validation script, despite its name.
		String calculationScript = JSFieldTools.getJavaScript(field, PDAdditionalActions.CN_trigger_V);
		
		// Fields without a validation script all receive this one shared instance.
		FieldValidationRule rule = NULLRULE;
		if (calculationScript != null) {
			rule = FunctionParser.parseValidationRule(calculationScript);
			rule.setValidationScript(calculationScript);
		}
		return rule;
	}
	
	public static FieldValidationRule createNew(String type) {
		if ("none".equals(type)) { //$NON-NLS-1$
			return new NullValidationRule();
		} else if ("custom".equals(type)) { //$NON-NLS-1$
			return new CustomValidationRule();
		}
		// Any other type name, including null, yields null.
		return null;
	}

	protected static final FieldValidationRule NULLRULE = new NullValidationRule();

	private String validationScript = ""; //$NON-NLS-1$
	
	protected FieldValidationRule() {
		super();
	}

	@Override
	protected void basicCommit(PDAcroFormField field) {
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_V, getValidationScript());		
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality needs the same type and the same validation script, with null matching only
		// null.
		if (!(obj instanceof FieldValidationRule)) {
			return false;
		}
		FieldValidationRule rule = (FieldValidationRule) obj;
		if (!getType().equals(rule.getType())) {
			return false;
		}
		if (getValidationScript() == null) {
			if (rule.getValidationScript() != null) {
				return false;
			}			
		} else if (!getValidationScript().equals(rule.getValidationScript())) {
			return false;
		}	
		return true;
	}
	
	public String getValidationScript() {
		return validationScript;
	}

	@Override
	protected IScriptBasedObject parseObject(PDAcroFormField field) {
		return createFromField(field);
	}
	
	/**
	 * The parameter is stored as the validation script.
	 */
	public void setValidationScript(String calculationScript) {
		this.validationScript = calculationScript;
	}
	
}
