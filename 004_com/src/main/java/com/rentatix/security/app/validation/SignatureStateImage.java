/*
 * Maps each signature state to a quill icon and serves it at a requested pixel height. Images for
 * every icon size are loaded once per constant on the first request and then reused.
 */
package com.rentatix.security.app.validation;

import de.obvara.cwt.image.IImage;
import de.obvara.cwt.swt.image.CwtSwtImage;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public enum SignatureStateImage {
	EMPTY("/icons/quill"), //$NON-NLS-1$
	UNKNOWN("/icons/quill-unknown"), //$NON-NLS-1$
	VALID("/icons/quill-ok"), //$NON-NLS-1$
	INVALID("/icons/quill-no"), //$NON-NLS-1$
	WARNING("/icons/quill-maybe"); //$NON-NLS-1$

	private String iconName;

	private IImage[] images;

	SignatureStateImage(String iconName) {
		this.iconName = iconName;
	}

	public IImage getImage(EnumIconSize size) {
		return getImage(SWTTools.getIconSizePixels(size, Display.getDefault(), -1, false));
	}

	public IImage getImage(int size) {
		loadImages();
		// Scans from the last loaded size down and returns the first image no taller than size.
		// For example, with heights 16, 24 and 32 in that order and size 28, it returns the 24
		// image. If none fits, the first image is returned.
		for (int i = images.length - 1; i >= 0; i--) {
			IImage image = images[i];
			if (image.getHeight() <= size) {
				return image;
			}
		}
		return images[0];
	}

	private void loadImages() {
		if (images != null) {
			return;
		}
		EnumItem[] sizes = EnumIconSize.META.getItems();
		images = new IImage[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			EnumIconSize size = (EnumIconSize) sizes[i];
			ImageData data = SWTTools.loadImageData(iconName, getClass(), getClass()
					.getClassLoader(), size, false);
			images[i] = new CwtSwtImage(data);
		}
	}
}
