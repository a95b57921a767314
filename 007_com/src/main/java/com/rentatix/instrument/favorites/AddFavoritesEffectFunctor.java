/*
 * Adds the document shown in an application window to the favorites tree as a file item. It gets
 * the favorites editor as a singleton for that window, starts it, and then adds a node holding the
 * document's full path to the editor's root. Every path returns null; it stops early without a
 * change when the editor cannot be created, when the window's subject is not a document processor,
 * or when the document has no locator.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.application.linkedtree.LinkedTreeEditor;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.factory.AbstractSingletonFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;

public class AddFavoritesEffectFunctor implements IFunctor {

	public AddFavoritesEffectFunctor() {
		super();
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow aw = ApplicationTools.getApplicationWindow(call
				.getArgs());
		IFactory editorFactory = Outlet.get().lookupFactory(
				"com.rentatix.instrument.favorites.FavoritesEditorFactory");
		LinkedTreeEditor editor = null;
		try {
			// The looked-up factory must be a singleton factory that produces a LinkedTreeEditor;
			// start is called on every invocation.
			editor = (LinkedTreeEditor) ((AbstractSingletonFactory) editorFactory)
					.ensureSingleton(aw);
			editor.start();
		} catch (ObjectCreationException e) {
			// nothing
		}
		// The editor is null only when creation threw and the exception was swallowed above.
		if (editor == null) {
			return null;
		}
		Object subject = aw.getSubject();
		if (!(subject instanceof IDocumentProcessor)) {
			return null;
		}
		IDocumentProcessor dp = (IDocumentProcessor) subject;
		ILocator locator = dp.getDocument().getLocator();
		if (locator == null) {
			return null;
		}
		FileLinkedItem item = new FileLinkedItem();
		item.setTarget(new File(locator.getFullName()));
		editor.getRoot().addNode(item);
		return null;
	}
}
