/*
 * Rotates the page currently shown in a paged viewer. perform looks up the application window and
 * calls rotatePages, which fills args with the document, the current page index as the range, and
 * the angle and mode read from the configured element, sets a synchpoint on the document's
 * session, then runs the PageRotatorFactory wizard. Cancelled or failed runs are swallowed, so
 * perform returns null in every case.
 */
package com.rentatix.pdf.processor.pagerotator;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.functor.common.ConfigurableFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;

/**
 * Functor to rotate the current page of a document via the
 * {@link PageRotator}, configured by an element with angle and mode.
 * 
 */
public class PageRotateEffectFunctor extends ConfigurableFunctor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public void configure(IElement config) throws ConfigurationException {
		// Only delegates; the element stored here is read later through getElement in rotatePages.
		super.configure(config);
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow app = ApplicationTools.getApplicationWindow(call.getArgs());
		rotatePages(app);
		return null;
	}

	protected Object rotatePages(IApplicationWindow project) throws FunctorException {
		IApplicationSubject subject = project.getSubject();
		if (subject instanceof IPagedViewer) {
			IPagedViewer viewer = (IPagedViewer) subject;
			Args args = Args.create();
			IDocument doc = ((IDocumentProcessor) subject).getDocument();
			args.put("document", doc);
			// Passed as text, so the range holds only the current page, e.g. index 4 gives "4".
			args.put("pageRange", "" + viewer.getCurrentPage().getIndex());
			// The defaults, angle 90 and mode "relative", match the factory's; any other mode
			// string makes the rotator set the angle instead of adding it.
			args.put("rotateAngle", ElementTools.getInt(getElement(), "angle", 90));
			args.put("rotateMode", ElementTools.getString(getElement(), "mode", "relative"));
			args.put("component", project.getComponent());
			DocumentSession.get(((PDDocument) doc.getImpl()).cosGetDoc()).synchpoint(viewer,
					Msg.getString("Rotator.Synchpoint"));
			try {
				String id = PageRotatorFactory.ID;
				WizardTools.processProcessorFactoryId(id, args);
			} catch (FunctorCancelledException fce) {
				// permitted
			} catch (FunctorException fe) {
				// ignored
			}
		}
		return null;
	}
}
