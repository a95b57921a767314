/*
 * Supplies ImageCache with images loaded through SWTTools, relative to this class and its class
 * loader at the requested size, each wrapped in a CwtSwtImage.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.cwt.image.IImage;
import de.obvara.cwt.swt.image.CwtSwtImage;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.graphics.ImageData;

/**
 * A SWT based image cache.
 */
public class SWTImageCache extends ImageCache {

	@Override
	protected IImage loadImage(String resourceName, EnumIconSize size) {
		ImageData imageData = SWTTools.loadImageData(resourceName, getClass(),
				getClass().getClassLoader(), size, false);
		return new CwtSwtImage(imageData);
	}
}
