/*
 * Runs page deletion from the application window, then moves the viewer to a page that still fits.
 * perform finds the window from the call arguments, then hands it to deletePages. deletePages does
 * nothing unless the window's subject is a paged viewer, which it also treats as a document
 * processor. It stores the document, the current page, the page count and the component in one
 * argument map and sets an undo point. It then runs the PageDeleterFactory processor through the
 * wizard and passes the same map to updateViewer.
 */
package com.rentatix.pdf.processor.pagedeleter;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;

import java.util.Iterator;
import java.util.List;

public class PageDeleteEffectFunctor implements IFunctor {

  private static final IMessageBundle Msg = PACKAGE.Messages;

  protected void deletePages(IApplicationWindow window) {
    IApplicationSubject subject = window.getSubject();
    if (subject instanceof IPagedViewer) {
      IPagedViewer viewer = (IPagedViewer) subject;
      Args caretArgs = Args.create();
      IDocument doc = ((IDocumentProcessor) subject).getDocument();
      caretArgs.put("document", doc);
      caretArgs.put("current", new Integer(viewer.getCurrentPage().getIndex()));
      caretArgs.put("pageCount", new Integer(viewer.getPageCount()));
      caretArgs.put("component", window.getComponent());

      // The undo point is set before anything is deleted, so undoing brings back the pages as they
      // were.
      DocumentSession session = DocumentSession.get(((PDDocument) doc.getImpl()).cosGetDoc());
      session.synchpoint(viewer, Msg.getString("PageDeleteEffectFunctor.DeletePagesUndoLabel"));
      try {
        WizardTools.processProcessorFactoryId(
            "com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory", caretArgs);
      } catch (FunctorCancelledException e) {
        // Do nothing
      } catch (FunctorException e) {
        // Do nothing
      }
      updateViewer(viewer, caretArgs);
    }
  }

  @Override
  public Object perform(IFunctorCall functorCall) throws FunctorException {
    IArgs args = functorCall.getArgs();
    IApplicationWindow appWindow = ApplicationTools.getApplicationWindow(args);
    deletePages(appWindow);
    return null;
  }

  /**
   * Maintain appropriate page navigation state when pages are deleted.
   */
  private void updateViewer(IPagedViewer viewer, IArgs caretArgs) {
    // The page range indices are read from the same map that was passed to the wizard; the current
    // index and page count are the values taken before deletion.
    List list = PageProcessorTools.getPageRangeIndices(caretArgs, "");
    Iterator iter = list.iterator();
    int current = ((Integer) caretArgs.get("current")).intValue();
    int oldCount = ((Integer) caretArgs.get("pageCount")).intValue();

    int countDeleted = 0;
    while (iter.hasNext()) {
      int pageIndex = ((Integer) iter.next()).intValue();
      // Only deleted pages at or before the current page shift it up. With current 5 and deleted
      // {2, 5, 8}, two count, so the new index is 3.
      if (pageIndex <= current) {
        countDeleted = countDeleted + 1;
      }
    }

    int newIndex = current - countDeleted;
    // If the result falls outside 0 to oldCount - 1, the first page is selected. With current 0
    // and deleted {0}, the result -1 becomes 0.
    if (newIndex < 0 || newIndex > oldCount - 1) {
      newIndex = 0;
    }
    viewer.selectPage(newIndex);
  }

}
