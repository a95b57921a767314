/*
 * Calculation rules are kept as the JavaScript of a field's C trigger action. createFromField
 * reads that script and lets FunctionParser pick the concrete rule, then stores the raw text on
 * it; createNew maps a type name to a fresh instance instead. basicCommit writes the script, adds
 * the field to or removes it from the form's calculation order when the action appears or
 * disappears, and then asks a form handler to recalculate the document.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.acroform.IFormHandler;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;

import java.util.Collections;

public abstract class FieldCalculationRule extends CommonScriptBasedObject {

	/**
	 * Lists the same four names that createNew accepts, in the same order.
	 */
	public static final String TYPES[] = { "none", "simple", DateCalculationRule.TYPE, "custom" }; //$NON-NLS-1$
	
	public static FieldCalculationRule createFromField(PDAcroFormField field) {
		String calculationScript = JSFieldTools.getJavaScript(field, PDAdditionalActions.CN_trigger_C);
		
		// Fields without a calculation script all receive this one shared instance.
		FieldCalculationRule rule = NULLRULE;
		if (calculationScript != null) {
			rule = FunctionParser.parseCalculationRule(calculationScript);
			rule.setCalculationScript(calculationScript);
		}
		return rule;
	}
	
	public static FieldCalculationRule createNew(String type) {
		if ("none".equals(type)) { //$NON-NLS-1$
			return new NullCalculationRule();
		} else if ("simple".equals(type)) { //$NON-NLS-1$
			return new SimpleCalculationRule();
		} else if (DateCalculationRule.TYPE.equals(type)) {
			return new DateCalculationRule();
		} else if ("custom".equals(type)) { //$NON-NLS-1$
			return new CustomCalculationRule();
		} 
		// Any other type name, including null, yields null.
		return null;
	}

	protected static final FieldCalculationRule NULLRULE = new NullCalculationRule();

	private String calculationScript = ""; //$NON-NLS-1$
	
	protected FieldCalculationRule() {
		super();
	}

	@Override
	protected void basicCommit(PDAcroFormField field) {
		// Checked before the script is overwritten, because the old state decides whether the
		// calculation order must change.
		boolean wasCalculated = false;
		PDAdditionalActions actions = field.getAdditionalActions();
		if ((actions != null) && (actions.getAction(PDAdditionalActions.CN_trigger_C) != null)) {
			wasCalculated = true;
		}
		
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_C, getCalculationScript());
		// Only transitions change the order: an old action with a null new script removes the
		// field, no old action with a non-null script adds it, and any other combination leaves
		// the order as it is.
		if (wasCalculated) {
			if (getCalculationScript() == null) {
				FormTools.calculationOrderRemove(field.getAcroForm(), field);
			}
		} else {
			if (getCalculationScript() != null) {
				FormTools.calculationOrderAdd(field.getAcroForm(), field);
			}
		}
		
		// Runs after every commit with an empty options map; if the factory returns no handler,
		// recalculation is skipped.
		IFormHandler formHandler = FormHandlerFactory.get().createFormHandler(field.getDoc(), Collections.emptyMap());
		if(formHandler != null) {
			formHandler.recalculate();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		// Rules are equal when they have the same type and the same script, where two null scripts
		// also count as equal.
		if (!(obj instanceof FieldCalculationRule)) {
			return false;
		}
		FieldCalculationRule rule = (FieldCalculationRule) obj;
		if (!getType().equals(rule.getType())) {
			return false;
		}
		if (getCalculationScript() == null) {
			if (rule.getCalculationScript() != null) {
				return false;
			}			
		} else if (!getCalculationScript().equals(rule.getCalculationScript())) {
			return false;
		}	
		return true;
	}	
	
	public String getCalculationScript() {
		return calculationScript;
	}

	@Override
	protected IScriptBasedObject parseObject(PDAcroFormField field) {
		return createFromField(field);
	}
	
	public void setCalculationScript(String calculationScript) {
		this.calculationScript = calculationScript;
	}
	
}
