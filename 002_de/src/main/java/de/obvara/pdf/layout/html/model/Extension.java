package de.obvara.pdf.layout.html.model;

import de.obvara.pdf.layout.html.parser.PDLCssTools;

/**
 * The extension (width or height) of an element, resolved by an extension
 * functor.
 * <p>
 * For some layouting purposes you need to distinguish between
 * "content extension", "total extension" and "non content extension".
 * <ul>
 * <li>"total": The extension holding border, padding, margin and contents.</li>
 * <li>"content": The width or height of the content area itself.</li>
 * <li>"non content": margins, paddings and borders. Adding them to the
 * content defines the "total" for this element.</li>
 * </ul>
 * </p>
 * 
 */
public abstract class Extension {
	/**
	 * NaN marks a value that is not set; callers then fall back to the default extension.
	 */
	public static boolean isDefault(float value) {
		return Float.isNaN(value);
	}

	private Extension defaultExtension;
	private final HtmlElement element;
	private IExtensionFunctor extensionFunctor = null;
	/**
	 * All values start as NaN, meaning not set.
	 */
	private float contentExtension = Float.NaN;
	private float extensionValue = Float.NaN;
	private float lowerMargin = Float.NaN;
	private float lowerPadding = Float.NaN;
	private float totalExtension = Float.NaN;
	private float upperMargin = Float.NaN;

	private float upperPadding = Float.NaN;

	public Extension(HtmlElement element) {
		this.element = element;
		// A new extension starts as an absolute total of 0 using the absolute total functor.
		setTotalExtension(0);
	}

	public float basicContentExtension() {
		return contentExtension;
	}

	public float basicTotalExtension() {
		return totalExtension;
	}

	public void defineExtension(String sizeString) {
		if (sizeString == null) {
			return;
		}

		String name = sizeString.trim();
		if (name.endsWith("%")) {
			// When the container is not usable as a reference, the percentage is dropped and the
			// stored content extension is used, which may still be NaN.
			if ((getContainerExtension() != null) && !getContainerExtension().mayBeContainer()) {
				// the container can not be used as reference, fall back to
				// the absolute content extension.
				setExtensionFunctor(AbsoluteContentExtensionFunctor.UNIQUE);
			} else {
				// percentage relative to the container
				setExtensionValue(Float.parseFloat(name.substring(0, name.length() - 1)));
				setExtensionFunctor(RelativePercentExtensionFunctor.UNIQUE);
			}
		} else if (name.endsWith("*")) {
			if ((getContainerExtension() != null) && !getContainerExtension().mayBeContainer()) {
				// the container can not be used as reference, fall back to
				// the absolute content extension.
				setExtensionFunctor(AbsoluteContentExtensionFunctor.UNIQUE);
			} else {
				// proportional extension definition in relation to
				// available horizontal sizes on table level.
				setExtensionValue(Float.parseFloat(name.substring(0, name.length() - 1)));
				setExtensionFunctor(ColumnProportionalWidthFunctor.UNIQUE);
			}
		} else {
			// Absolute sizes set both the value and the total extension, which switches the
			// functor to absolute total.
			float value = PDLCssTools.getSize(name);
			setExtensionValue(value);
			setTotalExtension(value);
		}

	}

	protected HtmlBorder getBorder() {
		return getElement().getBorder();
	}

	protected float getBorderWidth() {
		if (getBorder() == null) {
			return 0F;
		}
		return getBorder().getWidth();
	}

	/**
	 * The extension of the containing element.
	 * 
	 * @return The container extension or null if there is none.
	 */
	protected abstract Extension getContainerExtension();

	public float getContentExtension() {
		return getExtensionFunctor().getContentExtension(this);
	}

	/**
	 * Default margins, paddings and border are taken from the default extension, or are 0 without
	 * one.
	 */
	protected float getDefaultBorderWidth() {
		if (defaultExtension == null) {
			return 0F;
		}
		return getDefaultExtension().getBorderWidth();
	}

	public Extension getDefaultExtension() {
		return defaultExtension;
	}

	protected float getDefaultLowerMargin() {
		if (defaultExtension == null) {
			return 0F;
		}
		return getDefaultExtension().getLowerMargin();
	}

	protected float getDefaultLowerPadding() {
		if (defaultExtension == null) {
			return 0F;
		}
		return getDefaultExtension().getLowerPadding();
	}

	protected float getDefaultUpperMargin() {
		if (defaultExtension == null) {
			return 0F;
		}
		return getDefaultExtension().getUpperMargin();
	}

	protected float getDefaultUpperPadding() {
		if (defaultExtension == null) {
			return 0F;
		}
		return getDefaultExtension().getUpperPadding();
	}

	public HtmlElement getElement() {
		return element;
	}

	public IExtensionFunctor getExtensionFunctor() {
		return extensionFunctor;
	}

	protected float getExtensionValue() {
		return extensionValue;
	}

	public float getLowerMargin() {
		if (Extension.isDefault(lowerMargin)) {
			return getDefaultLowerMargin();
		} else {
			return lowerMargin;
		}
	}

	public float getLowerPadding() {
		if (Extension.isDefault(lowerPadding)) {
			return getDefaultLowerPadding();
		} else {
			return lowerPadding;
		}
	}

	public float getNonContentExtension() {
		// The border is counted twice, once on each side. Example: margins 2+2, paddings 1+1 and
		// border 1 give 8.
		return getLowerMargin() + getLowerPadding() + getUpperMargin() + getUpperPadding() + (2 * getBorderWidth());
	}

	public float getTotalExtension() {
		return getExtensionFunctor().getTotalExtension(this);
	}

	public float getUpperMargin() {
		if (Extension.isDefault(upperMargin)) {
			return getDefaultUpperMargin();
		} else {
			return upperMargin;
		}
	}

	public float getUpperPadding() {
		if (Extension.isDefault(upperPadding)) {
			return getDefaultUpperPadding();
		} else {
			return upperPadding;
		}
	}

	public boolean isExtensionValueDefined() {
		return !Extension.isDefault(extensionValue);
	}

	public boolean mayBeContainer() {
		// Throws NullPointerException when no functor is set.
		return extensionFunctor.mayBeContainer(this);
	}

	public void setContentExtension(float value) {
		// this is a content extension. We have to clear any also existing
		// other extensions to avoid ambiguities in the extension functor.
		this.totalExtension = Float.NaN;
		this.contentExtension = value;
		extensionFunctor = AbsoluteContentExtensionFunctor.UNIQUE;
	}

	public void setDefaultExtension(Extension defaultExtension) {
		this.defaultExtension = defaultExtension;
	}

	public void setExtensionFunctor(IExtensionFunctor functor) {
		this.extensionFunctor = functor;
	}

	protected void setExtensionValue(float symbol) {
		this.extensionValue = symbol;
	}

	public void setLowerMargin(float lowerMargin) {
		this.lowerMargin = lowerMargin;
	}

	public void setLowerPadding(float lowerPadding) {
		this.lowerPadding = lowerPadding;
	}

	public void setTotalExtension(float value) {
		// this is a total extension. We have to clear any also existing
		// other extensions to avoid ambiguities in the extension functor.
		this.totalExtension = value;
		// Clears the content value for the same reason setContentExtension clears the total.
		this.contentExtension = Float.NaN;
		extensionFunctor = AbsoluteTotalExtensionFunctor.UNIQUE;
	}

	public void setUpperMargin(float upperMargin) {
		this.upperMargin = upperMargin;
	}

	public void setUpperPadding(float upperPadding) {
		this.upperPadding = upperPadding;
	}
}
