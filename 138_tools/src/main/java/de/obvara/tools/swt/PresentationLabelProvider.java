package de.obvara.tools.swt;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;

/**
 * Labels and icons of objects in viewers as they present themselves (see
 * {@link de.obvara.tools.presentation.IPresentationSupport}); icons are looked up as class
 * resources of the object (see {@link SWTTools#getImage}) and shared.
 */
public class PresentationLabelProvider extends LabelProvider {

	private final Display display;

	/**
	 * Replaceable with setHandler; each call uses the handler set at that moment.
	 */
	private IPresentationHandler handler = new PresentationHandler();

	private EnumIconSize iconSize = EnumIconSize.SMALL;

	public PresentationLabelProvider(Display display) {
		super();
		this.display = display;
	}

	public Display getDisplay() {
		return display;
	}

	public IPresentationHandler getHandler() {
		return handler;
	}

	public EnumIconSize getIconSize() {
		return iconSize;
	}

	@Override
	public Image getImage(Object element) {
		if (element == null) {
			return null;
		}
		// No icon name (null or empty) gives no image, not an error.
		String iconName = handler.getIconName(element);
		if (iconName == null || iconName.isEmpty()) {
			return null;
		}
		// Looked up relative to the element's class and through its class loader. The image is
		// cached in SWTTools, so this provider must not dispose it.
		return SWTTools.getImage(iconName, element.getClass(), element.getClass().getClassLoader(),
				iconSize, display, true);
	}

	@Override
	public String getText(Object element) {
		return handler.getLabel(element);
	}

	/**
	 * The tip of <code>element</code>, or null.
	 */
	public String getToolTipText(Object element) {
		return handler.getTip(element);
	}

	public void setHandler(IPresentationHandler handler) {
		this.handler = handler;
	}

	public void setIconSize(EnumIconSize iconSize) {
		this.iconSize = iconSize;
	}
}
