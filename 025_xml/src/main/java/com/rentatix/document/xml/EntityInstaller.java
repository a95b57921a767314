/*
 * Registers the file behind each "entity" configuration element in the shared XML environment
 * under the element's publicId, so the XML parsers' entity resolver can supply that file for the
 * public id. An element with no path, or with a path that is not an existing regular file, is
 * logged as severe and nothing is registered. Elements with other names go to the superclass.
 */
package com.rentatix.document.xml;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;

public class EntityInstaller extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_ENTITY = "entity";

	public static final String ATTR_PUBLICID = "publicId";

	public static final String ATTR_PATH = "path";

	@Override
	protected Object basicInstallInsert(IExtension extension,
			IElement configurationElement) {
		if (XE_ENTITY.equals(configurationElement.getName())) {
			String publicId = configurationElement.attributeValue(
					ATTR_PUBLICID, null);
			String path = configurationElement.attributeValue(ATTR_PATH, null);
			if (StringTools.isEmpty(path)) {
				// error
				String msg = "entity '" + publicId
						+ "' must provide a 'path' to be loaded";
				log(Log, Level.SEVERE, extension, configurationElement, msg,
						null);
				// Returning null here means nothing is installed for this element.
				return null;
			}
			File file = new File(path);
			if (!file.isFile()) {
				// error
				String msg = "entity '" + publicId + "' - path '" + path
						+ "' doesn't point to a file";
				log(Log, Level.SEVERE, extension, configurationElement, msg,
						null);
				return null;
			}
			// registerEntity puts into a map, so a later entity with the same publicId replaces
			// the earlier locator.
			XMLEnvironment.get().registerEntity(publicId, new FileLocator(file));
			return null;
		}
		return super.basicInstallInsert(extension, configurationElement);
	}

}
