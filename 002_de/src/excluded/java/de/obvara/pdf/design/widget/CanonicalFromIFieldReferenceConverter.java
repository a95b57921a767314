/*
 * Turns a field reference into an argument string. For a new field it collects the create and
 * visibility flags, optional background and font maps, the page range, unit and alignment ids, and
 * the scaled position and size, then serializes them with the shared argument tools. Any other
 * reference yields the string of an empty argument set.
 */
package de.obvara.pdf.design.widget;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.awt.geom.Point2D;

public class CanonicalFromIFieldReferenceConverter implements
		IConverter<IFieldReference, String> {

	public String convert(IFieldReference source) throws ConversionException {
		IArgs args = Args.create();
		if (source instanceof NewFieldReference) {
			args.put("create", true);
			args.put("visible", source.isVisible());
			NewFieldReference newFieldReference = (NewFieldReference) source;
			args.put("adjustForRotate", String.valueOf(newFieldReference
					.isAdjustForRotate()));
			IArgs background = (IArgs) newFieldReference
					.getAttributes().get("background");
			// An absent or empty map is left out, so the key appears only when it has entries.
			if ((background != null) && (background.size() != 0)) {
				args.put("background", background);
			}
			IArgs font = (IArgs) newFieldReference
					.getAttributes().get("font");
			if ((font != null) && (font.size() != 0)) {
				args.put("font", font);
			}
			args.put("pageRange", newFieldReference.getPageSelector()
					.asString());
			args.put("unit", newFieldReference.getDistanceUnit().getId());
			args.put("hAlign", newFieldReference.getHAlign().getId());
			args.put("vAlign", newFieldReference.getVAlign().getId());
			Point2D position = newFieldReference.getPositionScaled();
			// Coordinates are joined with an x, so 10.0 and 20.0 give 10.0x20.0.
			args.put("position", "" + position.getX() + "x" + position.getY());
			Point2D size = newFieldReference.getSizeScaled();
			args.put("size", "" + size.getX() + "x" + size.getY());
		}
		return ArgTools.toArgString(args);
	}

	public Class getSourceType() {
		return IFieldReference.class;
	}

	public Class getTargetType() {
		return Canonical.class;
	}

}
