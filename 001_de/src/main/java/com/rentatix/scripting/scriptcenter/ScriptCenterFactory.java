/*
 * Creates script center editors and their root folder trees. Each editor gets the current script
 * language, the factory's file filter and the root. The root is parsed from XML stored under the
 * "scripts" preference of the parent node. It falls back to the superclass default when that value
 * is missing or empty or fails to parse.
 */
package com.rentatix.scripting.scriptcenter;

import com.rentatix.application.linkedtree.LinkedTreeEditorFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.scripting.api.ScriptingTools;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.LinkedFolder;
import de.obvara.tools.linkednode.LinkedNodeHandler;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.sax.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;

import javax.xml.parsers.SAXParser;

public class ScriptCenterFactory extends LinkedTreeEditorFactory {
	public static final String PREF_SCRIPTS="scripts";
	
	/**
	 * Accepts every directory, so folders stay browsable, and any file whose extension the current
	 * script language supports.
	 */
	public FileFilter filter = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				return true;
			}
			String ext = FileTools.getExtension(pathname);
			return ScriptingTools.supports(ScriptLanguage.get(), ext);
		}
	};

	public static final String ID = "com.rentatix.scripting.scriptcenter.ScriptCenterFactory";

	/**
	 * The filter is read when the editor is created, so a later setFilter only affects editors
	 * created afterwards.
	 */
	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		ScriptCenter center = new ScriptCenter(this);
		center.setLanguage(ScriptLanguage.get());
		center.setFileFilter(getFilter());
		center.setRoot(getRoot());
		return center;
	}

	/**
	 * Builds a folder labelled "Root" with the filter attached and one item for the relative path
	 * demo, labelled from this factory's messages.
	 */
	@Override
	protected ILinkedFolder createDefaultRoot() {
		LinkedFolder result = new LinkedFolder();
		result.setLabel("Root");
		FileLinkedItem.setFileFilter(result, getFilter());

		FileLinkedItem item = new FileLinkedItem();
		result.addNode(item);
		item.setTarget(new File("demo"));
		item.setLabel(MessageTools.getMessage(this, "LabelDemos").getString());
		return result;
	}
	
	@Override 
	protected ILinkedFolder createDefaultRoot(IPreferences prefs) {
		String xml = PreferencesTools.getLarge(prefs.parent(), PREF_SCRIPTS,null);
		if( xml == null || xml.length() == 0 ) {
			return super.createDefaultRoot(prefs);
		}
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
		try {
			LinkedNodeHandler handler = new LinkedNodeHandler();
			SAXParser parser = SAXTools.getParserFactory().newSAXParser();
			parser.parse(is, handler);
			// A parsed node that is not a folder fails this cast inside the try and so also falls
			// back to the default root.
			return (ILinkedFolder) handler.getNode();
		} catch (Exception e) {
			return super.createDefaultRoot(prefs);
		}
	}

	public FileFilter getFilter() {
		return filter;
	}

	public void setFilter(FileFilter fileFilter) {
		this.filter = fileFilter;
	}
}
