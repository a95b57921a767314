package de.obvara.pdf.design;

import de.obvara.pdf.app.annotation.IAnnotationReference;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Common base of annotation references: the document, the annotation once known (or created), the
 * attributes to create it with and its placement, given in a distance unit ("scaled").
 */
public abstract class CommonAnnotationReference implements IAnnotationReference {

	/**
	 * The attribute naming the form field of the annotation.
	 */
	public static final String ATTR_FIELDNAME = "fieldName"; //$NON-NLS-1$

	private PDDocument document;

	private PDAnnotation annotation;

	private Map attributes;

	private String subType;

	private String uniqueName;

	private boolean visible = true;

	private EnumDistanceUnit distanceUnit = EnumDistanceUnit.POINT;

	private Point2D positionScaled;

	private Point2D sizeScaled;

	/**
	 * A copy of <code>ref</code> for <code>doc</code>; the annotation is not copied.
	 */
	protected CommonAnnotationReference(CommonAnnotationReference ref, PDDocument doc) {
		super();
		// The annotation is left unset, so the copy looks it up (or creates it) in doc on first
		// use.
		this.document = doc;
		// The attribute map is copied, so changes to the copy's attributes leave the original
		// alone; the position and size points are shared, not copied.
		this.attributes = ref.attributes == null ? null : new HashMap(ref.attributes);
		this.subType = ref.subType;
		this.uniqueName = ref.uniqueName;
		this.visible = ref.visible;
		this.distanceUnit = ref.distanceUnit;
		this.positionScaled = ref.positionScaled;
		this.sizeScaled = ref.sizeScaled;
	}

	/**
	 * A reference to the existing <code>annotation</code>.
	 */
	protected CommonAnnotationReference(PDAnnotation annotation) {
		super();
		this.annotation = annotation;
		// The document is always the annotation's own, not one given separately.
		this.document = annotation.getDoc();
		if (annotation.cosGetSubtype() != null) {
			this.subType = annotation.cosGetSubtype().stringValue();
		}
	}

	/**
	 * A reference to an annotation in <code>doc</code> that is found or created later.
	 */
	protected CommonAnnotationReference(PDDocument doc) {
		super();
		this.document = doc;
	}

	/**
	 * The annotation known so far, without creating it.
	 */
	protected final PDAnnotation basicGetAnnotation() {
		return annotation;
	}

	/**
	 * Find or create the annotation referenced; null when there is none. By default the
	 * annotation in the document whose unique name (/NM) is {@link #getUniqueName()} and whose
	 * subtype is {@link #getSubType()} (when set) is looked up.
	 */
	protected PDAnnotation createAnnotation() {
		if (getDocument() == null || getUniqueName() == null) {
			return null;
		}
		// Pages are walked in order from the first, and the first match is returned, so with
		// duplicate unique names the earliest one wins.
		PDPage page = getDocument().getPageTree().getFirstPage();
		while (page != null) {
			List annotations = page.getAnnotations();
			if (annotations != null) {
				for (Iterator it = annotations.iterator(); it.hasNext();) {
					PDAnnotation candidate = (PDAnnotation) it.next();
					if (!getUniqueName().equals(candidate.getName())) {
						continue;
					}
					// Subtype is checked only when set; then a candidate without a subtype is
					// skipped too.
					if (getSubType() != null && (candidate.cosGetSubtype() == null
							|| !getSubType().equals(candidate.cosGetSubtype().stringValue()))) {
						continue;
					}
					return candidate;
				}
			}
			page = page.getNextPage();
		}
		return null;
	}

	/**
	 * Two references are equal when they refer to the same existing annotation.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CommonAnnotationReference)) {
			return false;
		}
		CommonAnnotationReference other = (CommonAnnotationReference) obj;
		// Equality never triggers a lookup; a reference not yet resolved equals only itself, by
		// the identity check above.
		if (basicGetAnnotation() == null || other.basicGetAnnotation() == null) {
			return false;
		}
		// Identity of the underlying COS object, so two wrappers of the same dictionary match.
		return basicGetAnnotation().cosGetObject() == other.basicGetAnnotation().cosGetObject();
	}

	@Override
	public PDAnnotation getAnnotation() {
		// A found annotation is cached; a null result is not, so each call retries until one is
		// found.
		if (annotation == null) {
			annotation = createAnnotation();
		}
		return annotation;
	}

	/**
	 * The attributes used to find or create the annotation, never null.
	 */
	public Map getAttributes() {
		// Created lazily so callers can always add to it; setAttributes(null) is allowed and
		// yields a fresh empty map here.
		if (attributes == null) {
			attributes = new HashMap();
		}
		return attributes;
	}

	/**
	 * The unit of the scaled position and size.
	 */
	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	/**
	 * The name of the form field the annotation belongs to, from the attribute "fieldName"; null
	 * when not given.
	 */
	public String getFieldName() {
		Object name = getAttributes().get(ATTR_FIELDNAME);
		// Non-string values are turned into text with String.valueOf.
		return name == null ? null : String.valueOf(name);
	}

	@Override
	public PDDocument getDocument() {
		return document;
	}

	/**
	 * A short description of the reference for display.
	 */
	public abstract String getLabel();

	/**
	 * The position in points (user space units), or null.
	 */
	public Point2D getPosition() {
		// Converted on each call with the current unit, so changing the unit reinterprets the
		// stored values instead of converting them.
		return toPoints(positionScaled);
	}

	/**
	 * The position in {@link #getDistanceUnit()}, or null.
	 */
	public Point2D getPositionScaled() {
		return positionScaled;
	}

	/**
	 * The size in points (user space units), or null.
	 */
	public Point2D getSize() {
		return toPoints(sizeScaled);
	}

	/**
	 * The size in {@link #getDistanceUnit()}, or null.
	 */
	public Point2D getSizeScaled() {
		return sizeScaled;
	}

	/**
	 * The annotation subtype name ("Widget", "Stamp", ...), or null.
	 */
	public String getSubType() {
		return subType;
	}

	/**
	 * A longer description for display; the label by default.
	 */
	public String getTip() {
		return getLabel();
	}

	public String getUniqueName() {
		return uniqueName;
	}

	@Override
	public int hashCode() {
		// equality may hold between references of different kinds and states, so no state is
		// hashed
		return CommonAnnotationReference.class.hashCode();
	}

	/**
	 * Whether the annotation is (to be) created by the reference.
	 */
	public abstract boolean isNew();

	/**
	 * Whether the annotation is visible (has a size on a page).
	 */
	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Re-connect the reference to its document, for example after the document was restored.
	 * Subclasses drop or re-resolve what they created.
	 */
	public void refresh() {
		// the base holds no derived state
	}

	protected void setAnnotation(PDAnnotation annotation) {
		this.annotation = annotation;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		// Null falls back to POINT, so toPoints always has a unit.
		this.distanceUnit = distanceUnit == null ? EnumDistanceUnit.POINT : distanceUnit;
	}

	protected void setDocument(PDDocument document) {
		this.document = document;
	}

	public void setPositionScaled(Point2D position) {
		this.positionScaled = position;
	}

	public void setSizeScaled(Point2D size) {
		this.sizeScaled = size;
	}

	protected void setSubType(String subType) {
		this.subType = subType;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	protected Point2D toPoints(Point2D scaled) {
		if (scaled == null) {
			return null;
		}
		EnumDistanceUnit unit = getDistanceUnit();
		// Each axis is converted on its own, and a new point is returned each call.
		return new Point2D.Double(unit.convertTo(EnumDistanceUnit.POINT, scaled.getX()),
				unit.convertTo(EnumDistanceUnit.POINT, scaled.getY()));
	}
}
