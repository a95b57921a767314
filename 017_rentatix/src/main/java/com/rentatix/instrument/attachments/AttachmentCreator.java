/*
 * Embeds the bytes behind a locator into a PDF document as an attachment. A run reads the
 * locator's bytes and wraps them in an embedded-file stream with subtype, size and dates. That
 * stream goes into a file specification, which is stored in the document's embedded files under
 * the locator's typed name. The specification can then be added to the AF array of a given
 * dictionary or of the catalog. All settings come from setters, normally filled by the factory,
 * before the run. The locator is dereferenced without a check, so it must be set; the other
 * settings have fallbacks or are passed on as they are.
 */
package com.rentatix.instrument.attachments;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDEmbeddedFileParams;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.mime.ContentTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/**
 * A {@link AttachmentCreator} can add an embedded file to a document's catalog.
 * It includes:
 * <ul>
 *   <li>set the mime type of the embedded file</li>
 *   <li>set a description for the file</li>
 *   <li>set a creation date; if not explicitly specified and referenced from a
 *       file it is taken from the filesystem</li>
 *   <li>set a modification date; if not explicitly specified and referenced
 *       from a file it is taken from the filesystem or set to the current
 *       system date</li>
 *   <li>associate the file w/ the document or w/ a given dictionary</li>
 * </ul>
 */
public class AttachmentCreator extends CommonDocumentProcessor {

  /**
   * Argument keys read by the factory; the locator argument names the source whose bytes and name
   * are embedded.
   */
  public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

  public static final String ARG_MIMETYPE = "mimeType"; //$NON-NLS-1$

  public static final String ARG_DATECREATED = "dateCreated"; //$NON-NLS-1$

  public static final String ARG_DATEMODIFIED = "dateModified"; //$NON-NLS-1$

  public static final String ARG_DESCRIPTION = "description"; //$NON-NLS-1$

  public static final String ARG_RELATIONSHIP = "relationship"; //$NON-NLS-1$

  /**
   * Its value may be a COSDictionary or the string in ASSOCIATE_DOCUMENT; see
   * associate(PDFileSpecification).
   */
  public static final String ARG_ASSOCIATE = "associate"; //$NON-NLS-1$

  /**
   * Marker value for the associate argument that targets the document catalog's dictionary.
   */
  public static final String ASSOCIATE_DOCUMENT = "document"; //$NON-NLS-1$

  /**
   * Looks up the content type by the locator's type with a leading dot, so type "xyz" is looked up
   * as ".xyz"; with no map entry the generic binary type is used, so the result is never null.
   */
  public static String determineMimeType(final ILocator locator) {
    String mimeType = ContentTypeMap.instance().getContentType("." + locator.getType()); //$NON-NLS-1$
    if (mimeType == null) {
      mimeType = "application/octet-stream"; //$NON-NLS-1$
    }
    return mimeType;
  }

  /**
   * Extract a relationship object from processor args.
   * 
   * @param args
   *          A valid {@link IArgs} instance.
   * 
   * @return The relationship name or null if none is given.
   */
  public static COSName getRelationship(final IArgs args) {
    // An absent argument stays null here; the instance getter later turns null into Unspecified.
    final String value = ArgTools.getString(args, ARG_RELATIONSHIP, null);
    return value == null ? null : COSName.create(value);
  }

  /**
   * Source of the attachment bytes and of the name used for the embedded-files key and the F and
   * UF entries.
   */
  private ILocator locator;

  private String description;
  
  /**
   * Either null, a COSDictionary or the document marker string; any other value fails in
   * associate.
   */
  private Object associate;
  
  private COSName relationship;
  
  private Date dateCreated;
  
  private Date dateModified;
  
  private String mimeType;

  /**
   * File attributes cached after the first read, which happens only when the locator names a
   * regular file.
   */
  private BasicFileAttributes fileAttributes;

  public AttachmentCreator(final IFactory factory, final IDocument document) {
    super(factory, document);
  }

  /**
   * @throws IOException
   */
  protected void addAttachment() throws IOException {
    // Building the specification reads the source bytes first, so an IOException here leaves the
    // document unchanged.
    final PDFileSpecification fileSpecification = createFileSpecification();
    final EmbeddedFiles files = EmbeddedFiles.get((PDDocument) getDocument()
        .getImpl());
    // Keyed by the locator's typed name, the same string written into the F and UF entries.
    files.addFile(COSString.create(getLocator().getTypedName()),
        fileSpecification);
    // Association runs last and is optional; with no associate set nothing more happens.
    associate(fileSpecification);
  }

  protected void associate(PDFileSpecification fileSpecification) {
    if (getAssociate() == null) {
      return;
    }
    COSDictionary dict = null;
    if (getAssociate() instanceof COSDictionary) {
      dict = (COSDictionary) getAssociate();
    }
    else if (ASSOCIATE_DOCUMENT.equals(getAssociate())) {
      // Uses the catalog dictionary of the underlying PDF document, so the attachment is
      // associated with the whole document.
      dict = ((PDDocument) getDocument().getImpl()).getCatalog().cosGetDict();
    }
    else {
      // An unsupported associate value fails after the file is already embedded, because
      // addAttachment associates last.
      throw new IllegalArgumentException(ARG_ASSOCIATE);
    }
    associate(fileSpecification, dict);
  }

  protected void associate(PDFileSpecification fileSpecification,
      COSDictionary dict) {
    // An existing AF array is reused; a new one is made indirect and stored, so later attachments
    // append to the same array.
    COSArray af = dict.get(COSCatalog.DK_AF)
        .asArray();
    if (af == null) {
      af = COSArray.create();
      af.beIndirect();
      dict.put(COSCatalog.DK_AF, af);
    }
    af.add(fileSpecification.cosGetObject());
  }

  @Override
  protected void basicRun() throws Exception {
    addAttachment();
    // ok() is reached only when adding succeeded; any exception skips it.
    ok();
  }

  /**
   * @return A valid {@link PDEmbeddedFile} representation of this {@link
   *         AttachmentCreator}'s locator instance.
   * @throws IOException
   */
  protected PDEmbeddedFile createEmbeddedFile() throws IOException {
    // The whole source is read into memory, and its length becomes the Size parameter.
    final byte[] bytes = LocatorTools.getBytes(getLocator());
    final PDEmbeddedFile embeddedFile = PDEmbeddedFile.META
        .createNew();
    embeddedFile.setBytes(bytes);
    embeddedFile.setSubtype(determineMimeType());
    final PDEmbeddedFileParams params = PDEmbeddedFileParams.META
        .createNew();
    params.setSize(bytes.length);
    // Creation date order is the explicit value, then the filesystem creation time; otherwise null
    // is passed on, so a non-file locator with no dateCreated gets no creation date from this
    // code.
    Date creationDate = getDateCreated();
    if (creationDate == null) {
      BasicFileAttributes fileAttr = getFileAttributes();
      if (fileAttr != null) {
        creationDate = new Date(fileAttr.creationTime().toMillis());
      }
    }
    params.setCreationDate(creationDate);
    // The modification date always ends up non-null: the explicit value, then the filesystem
    // last-modified time, else the current time.
    Date modDate = getDateModified();
    if (modDate == null) {
      BasicFileAttributes fileAttr = getFileAttributes();
      if (fileAttr != null) {
        modDate = new Date(fileAttr.lastModifiedTime().toMillis());
      }
      if (modDate == null) {
        modDate = new Date();
      }
    }
    params.setModDate(modDate);
    embeddedFile.setParams(params);
    return embeddedFile;
  }

  /**
   * @return A new {@link PDFileSpecification}.
   * @throws IOException
   */
  protected PDFileSpecification createFileSpecification() throws IOException {
    final PDFileSpecification fileSpec = PDFileSpecification.META
        .createNew();
    // F is set through the specification string setter and UF as an explicit UTF-16BE string, so
    // both entries carry the same name.
    fileSpec.setFileSpecificationString(PDFileSpecification.DK_F, getLocator().getTypedName());
    fileSpec
        .cosSetField(PDFileSpecification.DK_UF,
            COSString.create(getLocator().getTypedName(), "UTF-16BE")); //$NON-NLS-1$
    fileSpec.setDescription(getDescription());
    final PDEmbeddedFile embeddedFile = createEmbeddedFile();
    // One embedded file object is registered under both the F and UF keys.
    fileSpec.setEmbeddedFile(PDFileSpecification.DK_F, embeddedFile);
    fileSpec.setEmbeddedFile(PDFileSpecification.DK_UF, embeddedFile);
    // getRelationship never returns null, so Unspecified is written when none was set.
    fileSpec.setAFRelationship(getRelationship());
    return fileSpec;
  }

  /**
   * @return A valid mime type for this {@link AttachmentCreator}.
   */
  protected String determineMimeType() {
    // An explicit mime type wins over the lookup by locator type.
    String mimeType = getMimeType();
    if (mimeType == null) {
      mimeType = determineMimeType(getLocator());
    }
    return mimeType;
  }

  public Object getAssociate() {
    return this.associate;
  }

  public Date getDateCreated() {
    return this.dateCreated;
  }

  public Date getDateModified() {
    return this.dateModified;
  }

  public String getDescription() {
    return this.description;
  }

  protected BasicFileAttributes getFileAttributes() throws IOException {
    // Attributes are read only for an existing regular file; for other locators this returns null
    // on every call, which the date fallbacks handle.
    if ((this.fileAttributes == null) && new File(this.locator.getFullName()).isFile()) {
      this.fileAttributes = Files.readAttributes(Paths.get(this.locator.getFullName()), BasicFileAttributes.class);
    }
    return this.fileAttributes;
  }

  public ILocator getLocator() {
    return this.locator;
  }

  public String getMimeType() {
    return this.mimeType;
  }

  public COSName getRelationship() {
    // Null defaults to Unspecified, and that default is stored, so later calls return the same
    // name.
    if (this.relationship == null) {
      this.relationship = PDFileSpecification.CN_Unspecified;
    }
    return this.relationship;
  }

  public void setAssociate(final Object associate) {
    this.associate = associate;
  }

  public void setDateCreated(final Date dateCreated) {
    this.dateCreated = dateCreated;
  }

  public void setDateModified(final Date dateModified) {
    this.dateModified = dateModified;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public void setLocator(final ILocator locator) {
    this.locator = locator;
  }

  public void setMimeType(final String mimeType) {
    this.mimeType = mimeType;
  }

  public void setRelationship(final COSName relationship) {
    this.relationship = relationship;
  }
}
