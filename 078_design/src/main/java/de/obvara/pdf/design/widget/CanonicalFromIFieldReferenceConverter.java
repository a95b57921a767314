/*
 * Serializes a field reference into a preferences-style string. Only a NewFieldReference
 * contributes entries: a create flag, visibility, rotation adjustment, an optional font name, page
 * range, unit and alignment ids, and scaled position and size. Any other reference gives the
 * string of an empty map.
 */
package de.obvara.pdf.design.widget;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.preferences.PreferencesTools;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

public class CanonicalFromIFieldReferenceConverter implements
		IConverter<IFieldReference, String> {

	@Override
	public String convert(IFieldReference source) throws ConversionException {
		Map<Object, Object> map = new HashMap<Object, Object>();
		if (source instanceof NewFieldReference) {
			map.put("create", true);
			map.put("visible", source.isVisible());
			NewFieldReference newFieldReference = (NewFieldReference) source;
			map.put("adjustForRotate",
					Boolean.toString(newFieldReference.isAdjustForRotate()));
			{
				Map<String, Object> fontMap = new HashMap<String, Object>();
				if (newFieldReference.getFontInfo().getFontName() != null) {
					fontMap.put("fontName", newFieldReference.getFontInfo()
							.getFontName());
				}
				// The "font" entry is left out entirely when no font name is set.
				if (!fontMap.isEmpty()) {
					map.put("font", fontMap);
				}
			}
			map.put("pageRange", newFieldReference.getPageSelector().asString());
			map.put("unit", newFieldReference.getDistanceUnit().getId());
			map.put("hAlign", newFieldReference.getHAlign().getId());
			map.put("vAlign", newFieldReference.getVAlign().getId());
			Point2D tempPoint = newFieldReference.getPositionScaled();
			// Position and size are written as "XxY" from the scaled values, e.g. a point (10.0,
			// 20.0) becomes "10.0x20.0".
			map.put("position", tempPoint.getX() + "x" + tempPoint.getY());
			tempPoint = newFieldReference.getSizeScaled();
			map.put("size", tempPoint.getX() + "x" + tempPoint.getY());
		}
		return PreferencesTools.toString(map);
	}

	public Class<?> getSourceType() {
		return IFieldReference.class;
	}

	public Class<?> getTargetType() {
		return Canonical.class;
	}

}
