/*
 * Writes a document's embedded file attachments out to a locator target. A single attachment is
 * written straight to the configured locator. With several, each goes into a directory derived
 * from that locator, under a name taken from its embedded-file name. An empty list cancels the run
 * instead of completing it.
 */
package com.rentatix.instrument.attachments;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.FileSpecificationTools;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.List;

public class AttachmentExporter extends CommonDocumentProcessor {

  public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

  public static final String ARG_ATTACHMENTS = "attachments"; //$NON-NLS-1$

  private ILocator locator;

  private List<EmbeddedFile> attachments;

  public AttachmentExporter(final IFactory factory, final IDocument document) {
    super(factory, document);
  }

  @Override
  protected void basicRun() throws Exception {
    // With nothing to export the run cancels rather than reporting ok, so callers can tell that it
    // did nothing.
    if (getAttachments().size() == 0) {
      cancel();
      return;
    }
    if (getAttachments().size() == 1) {
      // A single file uses the locator as the target itself, not as a directory.
      exportAttachment(getAttachments().iterator().next(), getLocator());
    }
    else {
      exportAttachments();
    }
    ok();
  }

  /**
   * @param embeddedFile
   * @param locator
   * @throws IOException
   */
  protected void exportAttachment(EmbeddedFile embeddedFile, ILocator locator)
      throws IOException {

    final PDFileSpecification fileSpecification = embeddedFile
        .getFileSpecification();
    // An attachment without a file specification cannot be written and aborts the export with an
    // IOException.
    if (fileSpecification == null) {
      throw new IOException("internal file not found"); //$NON-NLS-1$
    }
    FileSpecificationTools.write(fileSpecification, locator);
  }

  /**
   * @throws IOException
   */
  protected void exportAttachments() throws IOException {
    for (EmbeddedFile embeddedFile : getAttachments()) {
      // Files are written in list order; an IOException stops the loop and leaves the files
      // written before it in place.
      exportAttachment(embeddedFile, getOutputDirectory().getChild(
          getFileName(embeddedFile.getName().stringValue())));
    }
  }

  private static String getFileName(String name) throws IOException {
    // Keeps only the part after the last slash or backslash, so "docs\\a/b.txt" yields "b.txt"; a
    // name without separators is kept whole, since -1 + 1 is 0.
    String fileName = name.substring(Math.max(name.lastIndexOf('/'),
        name.lastIndexOf('\\')) + 1);
    // Empty, "." and ".." names are rejected; for example, a name ending in "/" gives an empty
    // file name.
    if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
      throw new IOException("invalid file name " + name); //$NON-NLS-1$
    }
    return fileName;
  }

  public List<EmbeddedFile> getAttachments() {
    return this.attachments;
  }

  public ILocator getLocator() {
    return this.locator;
  }

  /**
   * @return Return the output directory for saving files.
   */
  public ILocator getOutputDirectory() {
    // A directory locator is used as it is; any other locator contributes its parent, so a file
    // path chosen for several exports places them beside that file.
    if (getLocator().isDirectory()) {
      return getLocator();
    }
    return getLocator().getParent();
  }

  public void setAttachments(List<EmbeddedFile> attachments) {
    this.attachments = attachments;
  }

  public void setLocator(ILocator locator) {
    this.locator = locator;
  }
}
