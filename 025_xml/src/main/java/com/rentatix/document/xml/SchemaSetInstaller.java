package com.rentatix.document.xml;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.proxy.IProxy;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;

/**
 * Installer implementation for extensions contributing schema sets to the
 * XML document type.
 * 
 */
public class SchemaSetInstaller extends ExtensionPointHandlerAdapter {

	private static final ILogger Log = PACKAGE.Log;

	/** The xml element name for a schemaset */
	public static final String XE_SCHEMASET = "schemaset";

	/** The xml attribute defining the name of the schemaset */
	public static final String ATTR_NAME = "name";

	/** The xml attribute defining the root schema of the schemaset */
	public static final String ATTR_ROOT = "root";

	/** The xml attribute defining the location of the schemaset */
	public static final String ATTR_PATH = "path";

	@Override
	protected Object basicInstallInsert(IExtension extension,
			IElement configurationElement) {
		if (XE_SCHEMASET.equals(configurationElement.getName())) {
			String schemaSetName = configurationElement.attributeValue(
					ATTR_NAME, null);
			String path = configurationElement.attributeValue(ATTR_PATH, null);
			// Without a path there is nothing to load, so the element is logged and skipped.
			if (StringTools.isEmpty(path)) {
				// error
				String msg = "schema set '" + schemaSetName
						+ "' must provide a 'path' to be loaded";
				log(Log, Level.SEVERE, extension, configurationElement, msg,
						null);
				return null;
			}
			File file = new File(path);
			// Unlike the entity check, this uses canRead, so a readable directory passes as well
			// as a file.
			if (!file.canRead()) {
				// error
				String msg = "schema set '" + schemaSetName + "' - path '"
						+ path + "' cannot be read";
				log(Log, Level.SEVERE, extension, configurationElement, msg,
						null);
				return null;
			}
			// The name falls back to the file name only after the path is checked, e.g. path
			// "schemas/order" gives the name "order".
			if (StringTools.isEmpty(schemaSetName)) {
				schemaSetName = file.getName();
			}
			// The root attribute is optional and is passed on as null when absent.
			String rootSchema = configurationElement.attributeValue(ATTR_ROOT,
					null);
			registerSchemaSet(new SchemaSet(schemaSetName, file, rootSchema));
			return null;
		}
		return super.basicInstallInsert(extension, configurationElement);
	}

	/**
	 * The registered document type may be a proxy. It is unwrapped through getRealized before the
	 * cast, because only XMLDocumentType holds the schema sets.
	 */
	private void registerSchemaSet(SchemaSet schemaSet) {
		//add schemaset to xml document type
		IDocumentType documentType = DocumentOutlet.get().lookupDocumentType(
				XMLDocumentType.ID);
		XMLDocumentType impl = null;
		if (documentType instanceof IProxy) {
			IProxy proxy = (IProxy) documentType;
			impl = (XMLDocumentType) proxy.getRealized();
		} else {
			impl = (XMLDocumentType) documentType;
		}
		impl.addSchemaSet(schemaSet);
	}
}
