/*
 * Builds signature-field widgets. A rectangle whose width and height are both zero is kept at zero
 * through the shared state step. No default appearance is set, the widget is locked unless the
 * flags say otherwise, and the field type is Sig.
 */
package de.obvara.pdf.app.annotation.widget;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Map;

public class WidgetSignatureFactory extends WidgetSubFactory {
	private static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void createAnnotationState(PDPage page, PDAnnotation annotation,
			CDSRectangle bBox, Map args) throws ObjectCreationException {
		// The test is made before the base call, so it reflects the caller's rectangle. Only 0 by
		// 0 counts as empty; a rectangle of 0 by 10 is handled as usual.
		boolean zero = bBox.getWidth() == 0 && bBox.getHeight() == 0;
		super.createAnnotationState(page, annotation, bBox, args);
		if (zero) {
			// keep an originally empty rectangle empty
			bBox.setWidth(0);
			bBox.setHeight(0);
			// The reset rectangle is written back to the annotation's Rect entry so the stored
			// value stays empty.
			annotation.setFieldObject(PDAnnotation.DK_Rect, bBox);
		}
	}

	@Override
	protected byte[] getDefaultAppearanceString() {
		// no da for signature!
		return null;
	}

	@Override
	protected boolean getDefaultLocked() {
		// Signature widgets are locked unless the flags argument's locked key says false.
		return true;
	}

	@Override
	protected COSName getFieldType() {
		return PDAcroFormField.CN_FT_Sig;
	}

	@Override
	protected String getNamePrefix() {
		return Msg.getString("WidgetSignatureFactory.namePrefix", new Object[] {}); //$NON-NLS-1$
	}
}
