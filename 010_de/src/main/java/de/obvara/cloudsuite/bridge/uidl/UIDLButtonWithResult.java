/*
 * Wraps the button's selection action so that the value returned by its bean expression is pushed
 * into a sibling text field. When the raw action is a UIDLBeanModel, getOnSelection returns a
 * replacement model. Its perform evaluates the expression and looks for the first UIDLTextField
 * among the parent's children whose id equals resultText. It then refreshes that field through an
 * IPropertiesPageUpdateView obtained from the Toolkit. Other action models are returned unchanged,
 * and the replacement model only supports perform.
 */
package de.obvara.cloudsuite.bridge.uidl;

import de.obvara.app.properties.uidl.IPropertiesPageUpdateView;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.uidl.model.UIDLBeanModel;
import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLComponent;
import de.obvara.uidl.model.UIDLConstantModel;
import de.obvara.uidl.model.UIDLModel;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;

import java.util.List;

/**
 * Like {@link UIDLButton} but catches the result of onSelection in a
 * {@link UIDLTextField}. You must provide the textField's id.
 * 
 */
public class UIDLButtonWithResult extends UIDLButton {

	/**
	 * Id of the target text field; it must be set before a non-null result arrives, since perform
	 * calls equals on it.
	 */
	private String resultText;

	@Override
	public UIDLModel getOnSelection() {
		UIDLModel rawModel = super.getOnSelection();
		if (rawModel instanceof UIDLBeanModel) {
			final UIDLBeanModel beanOnSelection = (UIDLBeanModel) rawModel;
			return new UIDLBeanModel() {

				@Override
				public Object getValue(UIDLScope scope) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void perform(UIDLScope scope, IArgs args) {
					try {
						Object result = reflectPerform(scope, beanOnSelection.getExpression());
						// A null result leaves every text field untouched.
						if (result == null) {
							return;
						}

						for (UIDLComponent component : (List<UIDLComponent>) (List) UIDLButtonWithResult.this
								.getParent().getChildren()) {
							if (!(component instanceof UIDLTextField)) {
								continue;
							}
							if (!resultText.equals(component.getId())) {
								continue;
							}
							UIDLTextField uidlTextField = (UIDLTextField) component;
							// Temporarily swaps the field's text model for a constant holding the
							// result so the updater sees that value; the finally block restores
							// the original model even if the update throws.
							UIDLConstantModel uidlConstantModel = new UIDLConstantModel();
							uidlConstantModel.setValue(result);
							UIDLModel oldText = uidlTextField.getText();
							uidlTextField.setText(uidlConstantModel);
							try {
								IPropertiesPageUpdateView updater = (IPropertiesPageUpdateView) Toolkit
										.get().createToolkitObject(
												IPropertiesPageUpdateView.class,
												IPropertiesPageUpdateView.class,
												null);
								updater.setScope(scope);
								updater.visitFromTextField(uidlTextField);
							}
							finally {
								uidlTextField.setText(oldText);
							}
							// Only the first matching field is updated; later fields with the same
							// id are ignored.
							return;
						}
					}
					catch (MethodException e) {
						LogTools.getLogger(getClass()).warn(
								"cannot perform {}", //$NON-NLS-1$
								beanOnSelection.getExpression(), e);
					}
				}

				@Override
				public void setValue(UIDLScope scope, Object value) {
					throw new UnsupportedOperationException();
				}
			};
		}
		return rawModel;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}

}
