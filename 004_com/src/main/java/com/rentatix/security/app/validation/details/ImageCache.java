/*
 * Caches images by icon name and then by size, calling the subclass's loadImage only on a miss for
 * that pair. Each name gets one CachedImage on its first request, holding its own size map, so a
 * name and size pair is loaded once as long as the load returns non-null.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.cwt.image.IImage;
import de.obvara.tools.enumeration.common.EnumIconSize;

import java.util.HashMap;
import java.util.Map;

public abstract class ImageCache {

	private class CachedImage {
		private String iconName;

		private Map<EnumIconSize, IImage> entries = new HashMap<EnumIconSize, IImage>();

		public CachedImage(String iconName) {
			this.iconName = iconName;
		}

		public String getIconName() {
			return iconName;
		}

		public IImage getImage(EnumIconSize iconSize) {
			IImage image = entries.get(iconSize);

			// A null from loadImage is stored but reads back as a miss, so that pair is loaded
			// again on the next request.
			if (image == null) {
				image = loadImage(getIconName(), iconSize);
				entries.put(iconSize, image);
			}

			return image;
		}
	}

	private Map<String, CachedImage> entries = new HashMap<String, CachedImage>();

	protected ImageCache() {
	}

	protected CachedImage getCachedImage(String iconName) {
		CachedImage image = entries.get(iconName);
		if (image == null) {
			image = new CachedImage(iconName);
			entries.put(iconName, image);
		}
		return image;
	}

	public IImage getImage(String iconName, EnumIconSize iconSize) {
		CachedImage image = getCachedImage(iconName);
		if (image == null) {
			return null;
		}
		return image.getImage(iconSize);
	}

	protected abstract IImage loadImage(String iconName, EnumIconSize iconSize);
}
