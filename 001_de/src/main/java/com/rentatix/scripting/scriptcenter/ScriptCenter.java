/*
 * Tree editor for script files arranged in folders, working directly on the files it shows.
 * Opening a file that is not a directory runs it as a script and shows the returned value as a new
 * text document. Editing or creating a file instead loads it as a text document and hands it to
 * the document viewer functor under the key "document". The factory sets the language, which is
 * only stored and returned here.
 */
package com.rentatix.scripting.scriptcenter;

import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.application.linkedtree.LinkedTreeEditor;
import com.rentatix.application.processor.ViewerTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.scripting.common.ScriptingTools;

import de.obvara.app.application.Application;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.scripting.api.ILanguage;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.io.IOException;

/**
 * A simple TreeView displaying scripts arranged in folders
 */
public class ScriptCenter extends LinkedTreeEditor {
	public final static String ICON_NAME = "icons/scriptcenter";

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Scripting language assigned by the factory when the editor is created.
	 */
	private ILanguage language;

	/**
	 * Per-instance run count used to title result documents: the first run shows "Script Result
	 * [0]", the next "Script Result [1]".
	 */
	private int counter = 0;

	public ScriptCenter(IFactory factory) {
		super(factory);
	}

	/**
	 * Loads a file target that is not a directory as a text document and passes it to the viewer
	 * functor. Directories and targets that are not files are ignored, and an IOException while
	 * loading is rethrown wrapped in a TunnelingException.
	 */
	@Override
	protected void editChecked(ILinkedItem item) {
		Object target = item.getTarget();
		if (target instanceof File) {
			File file = (File) target;
			if (!file.isDirectory()) {
				FileLocator locator = new FileLocator(file);
				IDocument document = null;
				try {
					document = DocumentTools.createFromLocator(
							"com.rentatix.document.text.TextDocumentType", locator, Args.create());
				} catch (IOException e) {
					throw new TunnelingException(e);
				}
				// A null document means nothing was created, so the viewer is not invoked.
				if (document == null) {
					return;
				}
				Args args = Args.create();
				args.put("document", document);
				// Exceptions from the viewer are caught here so that the release below still runs.
				try {
					FunctorTools.perform(
							DocumentViewerFactory.ID, args);
				} catch (Exception e) {
				}
				document.release(document);
			}
		}
	}

	@Override
	public String getIconName() {
		return ICON_NAME;
	}

	@Override
	public String getLabel() {
		return Msg.getString("ScriptCenter.LabelScriptCenter");
	}

	public ILanguage getLanguage() {
		return language;
	}

	@Override
	protected boolean isHandlePhysical(ILinkedNode node) {
		return true;
	}

	/**
	 * Asks for a new file name, starting in the folder's directory when its target is a File and
	 * in the environment base directory otherwise. It then creates the empty file, adds it as a
	 * node under the folder and opens it for editing the same way editChecked does. Cancelling the
	 * dialog gives a null name and returns before anything is created.
	 */
	public void newItem(ILinkedFolder folder) {
		File base = FileEnvironment.get().getBaseDir();
		if (folder.getTarget() instanceof File) {
			File candidate = (File) folder.getTarget();
			base = candidate;
		}
		String filter[] = { "*.*", "*.js" };
		String filterName[] = { "Alle Dateien", "JavaScript Dateien" };
		String fileName = UITools.queryFilenameSave("Neue Script Datei",
				filter, filterName, base.getAbsolutePath(), null, true);
		if (fileName == null) {
			return;
		}
		File file = new File(fileName);
		try {
			FileTools.createEmptyFile(file);
		} catch (IOException e) {
			// A creation failure is only reported; the node is still added and opening is still
			// attempted.
			Reporter.get().reportError("New Script", "Can not create script file", e, 0);
		}
		ILinkedNode node = new FileLinkedItem();
		node.setTarget(file);
		folder.addNode(node);
		FileLocator locator = new FileLocator(fileName);
		IDocument document = null;
		try {
			document = DocumentTools.createFromLocator(
					"com.rentatix.document.text.TextDocumentType", locator, Args.create());
		} catch (IOException e) {
			throw new TunnelingException(e);
		}
		if (document == null) {
			return;
		}
		Args args = Args.create();
		args.put("document", document);
		try {
			FunctorTools.perform(DocumentViewerFactory.ID, args);
		} catch (Exception e) {
		}
		document.release(document);
	}

	/**
	 * Runs a file that is not a directory as a script and opens its result in a viewer titled with
	 * the next counter value.
	 */
	@Override
	protected void open(ILinkedItem item) {
		Object target = item.getTarget();
		if (target instanceof File) {
			File file = (File) target;
			if (!file.isDirectory()) {
				FileLocator locator = new FileLocator(file);
				locator.setSynchSynchronous(true);

				try {
					// The arguments describe this editor's application window and are passed,
					// together with the application, to the script run. Any exception from
					// running, wrapping or viewing is reported as an error that includes its
					// message.
					Args args = ApplicationTools
							.createApplicationWindowArgs(getApplicationWindow());
					Object resultObject = ScriptingTools.perform(locator,
							Application.get(), args);
					// counter++ puts the current value in the title and then advances it, even
					// when wrap returns null and nothing is shown.
					IDocument document = DocumentTools.wrap(resultObject,
							"Script Result [" + counter++ + "]", "txt");
					if (document == null) {
						return;
					}
					ViewerTools.open(document);
					document.release(document);
				} catch (Exception e) {
					Reporter.get().reportError("Error",
							"Error performing script (" + e.getMessage() + ")",
							e, 0);
				}
			}
		}
	}

	public void setLanguage(ILanguage language) {
		this.language = language;
	}

}
