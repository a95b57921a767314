package de.obvara.viewer.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.MethodException;

/**
 * A set of document editing related tools.
 * <p>
 */
public class EditorTools {
	private static final String METHOD_MAYEDITDOCUMENT = "mayEditDocument"; //$NON-NLS-1$

	/**
	 * Currently, we invoke a method on the implementation to check for the
	 * possibility to edit the document of <code>processor</code>. For some viewer
	 * implementations and runtime environments this method is not available. In
	 * this case we return <code>true</code>.
	 * 
	 * @param processor
	 * @return
	 */
	public static boolean mayEditDocument(
			IDocumentProcessor<IDocument<?>, ?, ?> processor) {
		try {
			// Called reflectively; the result must be a Boolean, a null result would fail on
			// unboxing.
			return (Boolean) ObjectModelTools.invoke(processor,
					METHOD_MAYEDITDOCUMENT, Args.create());
		} catch (MethodException e) {
			return true;
		}
	}

	private EditorTools() {
		//
	}

}
