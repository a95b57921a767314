package de.obvara.pdf.pd;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A form XObject (/Type /XObject /Subtype /Form): a self contained content
 * stream with bounding box, matrix and resources.
 */
public class PDForm extends PDObject implements IContentStreamProvider {

	/** Creates form XObjects; other streams give null. */
	public static final MetaClass<PDForm> META = new MetaClass<PDForm>(PDForm.class) {
		@Override
		protected Class<? extends PDForm> doResolveClass(COSObject object) {
			// Non-streams never resolve to a form.
			if (object.asStream() == null) {
				return null;
			}
			COSName subtype = PDXObjectSupport.subtype(object);
			// A stream without /Subtype is taken as a form too. Streams with any other subtype,
			// such as /Image, give null.
			return subtype == null || CN_Subtype_Form.equals(subtype) ? PDForm.class : null;
		}

		@Override
		protected COSObject doCreateCosObject() {
			return PDXObjectSupport.newStream();
		}
	};

	public static final COSName CN_Subtype_Form = COSName.constant("Form"); //$NON-NLS-1$

	public static final COSName DK_BBox = COSName.constant("BBox"); //$NON-NLS-1$

	public static final COSName DK_Matrix = COSName.constant("Matrix"); //$NON-NLS-1$

	public static final COSName DK_Resources = COSName.constant("Resources"); //$NON-NLS-1$

	public static final COSName DK_FormType = COSName.constant("FormType"); //$NON-NLS-1$

	public static final COSName DK_Group = COSName.constant("Group"); //$NON-NLS-1$

	protected PDForm(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return PDXObjectSupport.CN_Type_XObject;
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Form;
	}

	@Override
	protected void initializeFromScratch() {
		// The superclass sets up its part first, then the entries a form needs are added.
		super.initializeFromScratch();
		cosSetField(DK_FormType, de.obvara.pdf.cos.COSInteger.create(1));
		// A new form starts with the empty box [0 0 0 0] until callers set the real extent.
		setBoundingBox(new CDSRectangle(0, 0, 0, 0));
		setResources(PDResources.META.createNew());
	}

	public CDSRectangle getBoundingBox() {
		return CDSRectangle.createFromCos(cosGetField(DK_BBox).asArray());
	}

	public void setBoundingBox(CDSRectangle box) {
		cosSetField(DK_BBox, box == null ? null : box.cosGetObject());
	}

	/**
	 * The form matrix (identity when missing).
	 *
	 * @return the matrix
	 */
	public CDSMatrix getMatrix() {
		CDSMatrix matrix = CDSMatrix.createFromCos(cosGetField(DK_Matrix).asArray());
		// A missing /Matrix means the identity [1 0 0 1 0 0], so callers never get null.
		return matrix == null ? new CDSMatrix() : matrix;
	}

	public void setMatrix(CDSMatrix matrix) {
		cosSetField(DK_Matrix, matrix == null ? null : matrix.cosGetObject());
	}

	/**
	 * The bounding box transformed by the matrix (its enclosing rectangle).
	 *
	 * @return the rectangle
	 */
	public java.awt.geom.Rectangle2D getTransformedBBox() {
		CDSRectangle box = getBoundingBox();
		// Without /BBox there is nothing to transform, so the result is null.
		if (box == null) {
			return null;
		}
		AffineTransform t = getMatrix().toTransform();
		// All four corners are transformed because a rotation or skew can move any corner to the
		// extreme. For example, box 0 0 10 20 under [0 1 -1 0 0 0] gives corners (0,0), (0,10),
		// (-20,10), (-20,0), so the result is x -20, y 0, width 20, height 10.
		float[][] corners = { { box.getLowerLeftX(), box.getLowerLeftY() },
				{ box.getUpperRightX(), box.getLowerLeftY() },
				{ box.getUpperRightX(), box.getUpperRightY() },
				{ box.getLowerLeftX(), box.getUpperRightY() } };
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		// The negative MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double,
		// not the most negative one.
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (float[] c : corners) {
			Point2D p = t.transform(new Point2D.Double(c[0], c[1]), null);
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		return new java.awt.geom.Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public PDResources getResources() {
		return PDResources.META.createFromCos(cosGetField(DK_Resources));
	}

	public void setResources(PDResources resources) {
		cosSetField(DK_Resources, resources == null ? null : resources.cosGetObject());
	}

	@Override
	public CSContent getContentStream() {
		COSStream stream = cosGetStream();
		// If the object is not a stream there is no content, so the result is null.
		return stream == null ? null : CSContent.createFromCos(stream);
	}

	/**
	 * Replaces the content of this form (null empties it).
	 *
	 * @param content the content
	 */
	@Override
	public void setContentStream(CSContent content) {
		// Null content writes empty data. The stream and its dictionary stay in place.
		byte[] bytes = content == null ? new byte[0] : content.toByteArray();
		cosGetStream().setDecodedBytes(bytes);
	}
}
