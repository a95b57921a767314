package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.acroform.IFormHandler;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;

import java.util.Collections;

/**
 * The base class implementation for all field calculation rules.
 * 
 */
public abstract class FieldCalculationRule extends CommonScriptBasedObject {
	/**
	 * Every entry must be a name handled by createNew; any other type makes createNew return null.
	 */
	public static final String[] TYPES = { //
			"none", //$NON-NLS-1$
			"simple", //$NON-NLS-1$
			DateCalculationRule.TYPE, //
			CustomCalculationRule.TYPE };

	/**
	 * The rule that is used in a field that does not have a calculation script
	 * attached. Must be immutable.
	 * 
	 */
	protected static final FieldCalculationRule NULLRULE = new NullCalculationRule();

	/**
	 * Factory to evaluate the local calculation script of the PDF field to find
	 * out what sort of calculation is used.
	 * 
	 * If we know something about the calculation we instantiate this one and
	 * initialize it with the content of the specific script, otherwise we leave
	 * it as CustomCalculationRule.
	 * 
	 */
	public static FieldCalculationRule createFromField(PDAcroFormField field) {

		String script = JSFieldTools.getJavaScript(field,
				PDAdditionalActions.CN_trigger_C);
		// Fields without a calculation script all get this one shared instance.
		FieldCalculationRule rule = NULLRULE;
		if (script != null) {
			rule = FunctionParser.parseCalculationRule(script);
			// The parsed rule keeps the script as read, so a custom rule writes back the same text
			// on commit.
			rule.setCalculationScript(script);
		}
		return rule;
	}

	/**
	 * Factory method to instantiate the correct FieldCalculationRule
	 * 
	 */
	public static FieldCalculationRule createNew(String type) {
		if ("none".equals(type)) { //$NON-NLS-1$
			return new NullCalculationRule();
		} else if ("simple".equals(type)) { //$NON-NLS-1$
			return new SimpleCalculationRule();
		} else if (DateCalculationRule.TYPE.equals(type)) {
			return new DateCalculationRule();
		} else if (CustomCalculationRule.TYPE.equals(type)) {
			return new CustomCalculationRule();
		}
		return null;
	}

	/**
	 * The calculation script.
	 * 
	 */
	private String calculationScript = null;

	protected FieldCalculationRule() {
		super();
		// Starts as "" rather than null; basicCommit counts any non-null script as present.
		calculationScript = ""; //$NON-NLS-1$
	}

	@Override
	protected void basicCommit(PDAcroFormField field) {
		// Checked before the write below, since the write replaces the C action.
		boolean hadScript = false;
		PDAdditionalActions aa = field.getAdditionalActions();
		if (aa != null) {
			if (aa.getAction(PDAdditionalActions.CN_trigger_C) != null) {
				hadScript = true;
			}
		}
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_C,
				getCalculationScript());
		// keep the calculation order in sync with the presence of a script
		if (hadScript) {
			if (getCalculationScript() == null) {
				// An empty string still counts as a script, so only null takes the field out of
				// the order.
				FormTools.calculationOrderRemove(field.getAcroForm(), field);
			}
		} else {
			if (getCalculationScript() != null) {
				FormTools.calculationOrderAdd(field.getAcroForm(), field);
			}
		}
		// The form is recalculated with an empty option map so dependent values reflect the new
		// script; this is skipped when no handler is returned.
		IFormHandler formHandler = FormHandlerFactory.get()
				.createFormHandler(field.getDoc(), Collections.emptyMap());
		if (formHandler != null) {
			formHandler.recalculate();
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only with the same type and the same script, where two null scripts count as
		// equal.
		if (!(obj instanceof FieldCalculationRule)) {
			return false;
		}
		FieldCalculationRule other = (FieldCalculationRule) obj;
		if (!getType().equals(other.getType())) {
			return false;
		}
		if (getCalculationScript() == null) {
			if (other.getCalculationScript() != null) {
				return false;
			}
		} else if (!getCalculationScript()
				.equals(other.getCalculationScript())) {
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
