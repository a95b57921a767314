/*
 * Deletes the pages chosen in the job arguments from a PDF, always keeping at least one page.
 * basicRun wraps the deletion in a progress activity. After deleting it marks the whole COS
 * document changed and reports success. Any failure is rethrown as a ComponentTargetException, and
 * the progress monitor is ended in every case.
 */
package com.rentatix.pdf.processor.pagedeleter;

import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Iterator;
import java.util.List;

public class PageDeleter extends CommonDocumentProcessor {

  private static final IMessageBundle Msg = PACKAGE.Messages;

  private static final ILogger Log = PACKAGE.Log;

  public PageDeleter(IFactory factory, IDocument document) {
    super(factory, document);
  }

  @Override
  protected void basicRun() {
    IProgressMonitor monitor = Reporter.get().reportActivityStart(
        Msg.getMessage("PageDeleter.DeletePages"), 0);

    try {
      deletePages(getPDDoc());
      // The change is raised for every slot so that any listener on the COS document sees the
      // deletion.
      getPDDoc().cosGetDoc().triggerChanged(COSDocument.SLOT_ALL, null, null);
      Reporter.get().reportStatus(Msg.getString("PageDeleter.ReportSuccess"), 0);
      ok();
    } catch (Exception e) {
      Msg.getString("PageDeleter.Error");
      String msg = Msg.getString("PageDeleter.ErrorDeletingPages");
      throw new ComponentTargetException(msg, e);
    } finally {
      monitor.end();
    }
  }

  /**
   * The parent is read before the node is disposed. The method then climbs upward and removes each
   * ancestor that has become empty, stopping at the first one that still holds pages.
   */
  private void deletePageNode(PDPageNode toDestroy) {
    PDPageTree parent = toDestroy.getParent();
    // remove the node first, then any parent that became empty
    toDestroy.dispose();
    if (parent.getCount() == 0) {
      deletePageNode(parent);
    }
  }

  private void deletePages(PDDocument doc) {
    List pageList = PageProcessorTools.getPageRange(getArgs(), "", getPDDoc());
    Iterator iter = pageList.iterator();
    while (iter.hasNext()) {
      PDPage pageNode = (PDPage) iter.next();
      // The page count is checked before each deletion. In a three-page document with all three
      // pages chosen, two are deleted, then a message is shown and the loop stops.
      if (doc.getPageTree().getCount() < 2) {
        String hint = Msg.getString("PageDeleter.Hint");
        String msg = Msg.getString("PageDeleter.CannotDeleteAllPages");
        Reporter.get().reportMessage(hint, msg, 0);
        break;
      }
      deletePageNode(pageNode);
    }
  }

  protected PDDocument getPDDoc() {
    return (PDDocument) getDocument().getImpl();
  }

}
