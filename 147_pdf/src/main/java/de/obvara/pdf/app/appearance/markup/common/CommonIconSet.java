package de.obvara.pdf.app.appearance.markup.common;

import de.obvara.pdf.cos.COSName;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of icons, looked up by name.
 */
public abstract class CommonIconSet {

	/**
	 * Insertion order feeds getIcons; registering a name again replaces the icon but keeps its
	 * original position.
	 */
	private final Map<COSName, IIcon> icons = new LinkedHashMap<>();

	protected CommonIconSet() {
		super();
		// This runs before subclass field initializers, so registerStandardIcons must not rely on
		// subclass fields.
		registerStandardIcons();
	}

	/**
	 * The icon used for names that are missing or unknown.
	 */
	public IIcon getDefaultIcon() {
		// Null when the default name itself is not registered.
		return lookupIcon(getDefaultIconName());
	}

	/**
	 * The name of the icon used for names that are missing or unknown.
	 */
	public abstract COSName getDefaultIconName();

	/**
	 * All registered icons, in the order of registration.
	 */
	public Collection<IIcon> getIcons() {
		return Collections.unmodifiableCollection(icons.values());
	}

	/**
	 * The icon registered by <code>name</code>, or null.
	 */
	public IIcon lookupIcon(COSName name) {
		if (name == null) {
			return null;
		}
		return icons.get(name);
	}

	/**
	 * Register <code>icon</code> by its name, replacing an icon of the same name.
	 */
	public void registerIcon(IIcon icon) {
		icons.put(icon.getName(), icon);
	}

	/**
	 * Called by the constructor to register the icons of the set.
	 */
	protected abstract void registerStandardIcons();
}
