/*
 * Builds text-field widgets. After the shared default-appearance step, the field's logical root is
 * set so text does not scroll and its value starts as an empty string. The field type is Tx and
 * the name prefix comes from the message bundle.
 */
package de.obvara.pdf.app.annotation.widget;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.message.IMessageBundle;

import java.util.Map;

public class WidgetTextFactory extends WidgetSubFactory {
	private static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void createWidgetAnnotationState(PDPage page,
			PDWidgetAnnotation annotation, CDSRectangle bBox, Map args) {
		// The base hook runs first so the default appearance exists before the field settings are
		// changed.
		super.createWidgetAnnotationState(page, annotation, bBox, args);
		annotation.getAcroFormField().getLogicalRoot().setDoNotScroll(true);
		annotation.getAcroFormField().getLogicalRoot().setValueString(""); //$NON-NLS-1$
	}

	@Override
	protected COSName getFieldType() {
		return PDAcroFormField.CN_FT_Tx;
	}

	@Override
	protected String getNamePrefix() {
		return Msg.getString("WidgetTextFactory.namePrefix", new Object[] {}); //$NON-NLS-1$
	}
}
