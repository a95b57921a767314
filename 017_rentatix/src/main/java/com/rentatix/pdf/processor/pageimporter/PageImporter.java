package com.rentatix.pdf.processor.pageimporter;

import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cds.CDSNameTreeEntry;
import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.design.tools.FormTools;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageImporter extends CommonDocumentProcessor {

	public static String ARG_RENAME_FIELDS = "renameFields";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private boolean renameFields;
	private IDocument sourceDocument;
	private Object documentReferenceHandle;
	private String fieldNamePrefix;
	private Map<PDPage, PDPage> importedPages;

	public PageImporter(IFactory factory, IDocument targetDocument) {
		super(factory, targetDocument);
	}

	/**
	 * Acquire the source document in addition to the resources of the
	 * superclass.
	 * 
	 * @throws IOException
	 */
	@Override
	protected void acquireResources() throws IOException {
		super.acquireResources();
		// The handle returned by acquire must be passed back to release in releaseResources.
		if (getSourceDocument() != null) {
			documentReferenceHandle = getSourceDocument().acquire();
		}
	}

	/**
	 * Add the name tables.
	 * 
	 * @param sourceCatalog
	 * @param targetCatalog
	 */
	protected void addNames(COSDictionary sourceCatalog,
			COSDictionary targetCatalog) {
		COSDictionary names1 = targetCatalog.get(
				COSCatalog.DK_Names).asDictionary();
		COSDictionary names2 = sourceCatalog.get(
				COSCatalog.DK_Names).asDictionary();
		// If the target has no Names dictionary, the source dictionary is put in as the same
		// object rather than a copy; otherwise each name tree is copied in or merged key by key.
		if (names1 == null) {
			if (names2 != null) {
				targetCatalog.put(COSCatalog.DK_Names, names2);
			}
		} else {
			if (names2 != null) {
				Iterator<?> it = names2.entryIterator();
				while (it.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
					COSName key = (COSName) entry.getKey();
					COSDictionary src = (COSDictionary) entry.getValue();
					COSDictionary dest = names1.get(key).asDictionary();
					if (dest == null) {
						dest = src.copyOptional();
						names1.put(key, dest);
					} else {
						CDSNameTreeNode.createFromCos(dest).addAll(
								CDSNameTreeNode.createFromCos(src));
					}
				}
			}
		}
	}

	protected PDPageNode basicCopyContent(PDDocument src, PDDocument dest) {
		basicCopyDocContent(src, dest);
		return basicCopyPageContent(src, dest);
	}

	/**
	 * Hook to copy document level elements; does nothing by default.
	 * 
	 * @param src
	 * @param dest
	 */
	protected void basicCopyDocContent(PDDocument src, PDDocument dest) {
	}

	/**
	 * Copy pages from the source document into the target document.
	 * 
	 * @param src
	 * @param dest
	 */
	protected PDPageNode basicCopyPageContent(PDDocument src, PDDocument dest) {
		int pageNumber = PageProcessorTools.getPageValue(getArgs(), "document",
				getNumberOfPages());
		PDPage afterPage = null;
		PDPageTree parentTarget = null;
		// A page number of -1 puts the imported tree first in the document; any other value
		// inserts it after that page within the page's own parent node.
		if (pageNumber != -1) {
			afterPage = dest.getPageTree().getPageAt(pageNumber);
			parentTarget = afterPage.getParent();
		} else {
			parentTarget = dest.getPageTree();
		}
		/*
		 * Really import pages. To facilitate some postprocessing, we import all
		 * the pages into a new page tree and add that tree to the target page
		 * tree.
		 */
		PDPageTree nodeTree = dest.createPageTree();
		// One copy map is shared by page, annotation and destination copies, so an object reached
		// from several places is copied only once and the copies keep referring to each other.
		Map<Object, Object> copyMap = new HashMap<Object, Object>();
		Map<PDPage, PDPage> pageMap = copyPages(src, nodeTree, dest, copyMap);
		importedPages = pageMap;
		copyAnnotations(pageMap, nodeTree, dest, src, copyMap);
		copyNamedDestinations(pageMap, dest, src, copyMap);
		if (getArgs().get("pageRotation") != null) { //$NON-NLS-1$
			int rotation = ArgTools.getInt(getArgs(), "pageRotation", 0); //$NON-NLS-1$
			// Rotate is set as an inheritable field on the new tree and on every imported page,
			// since each copied page carries its own explicit rotation.
			nodeTree.cosSetFieldInheritable(PDPageNode.DK_Rotate, COSInteger.create(rotation));
			for (PDPage importedPage : pageMap.values()) {
				importedPage.setRotate(rotation);
			}
		}
		// An empty tree is never attached, so importing zero pages leaves the target page tree
		// unchanged.
		if (nodeTree.getCount() > 0) {
			if (afterPage != null) {
				parentTarget.addNodeAfter(nodeTree, afterPage);
			} else {
				parentTarget.addNode(0, nodeTree);
			}
		}
		return nodeTree;
	}

	@Override
	protected void basicRun() {
		// The source document is required; without one the run stops here, before any progress is
		// reported.
		if (getSourceDocument() == null) {
			throw new RuntimeException("no source document");
		}
		IProgressMonitor pm = Reporter.get().reportActivityStart(
				Msg.getMessage("PageImporter.ImportDocument"), //$NON-NLS-1$
				0);
		try {
			PDDocument docDestScreen = (PDDocument) getDocument().getImpl();
			PDDocument docSrc = (PDDocument) getSourceDocument().getImpl();
			PDPageNode content = basicCopyContent(docSrc, docDestScreen);
			setResult(content);
			docDestScreen.cosGetDoc().triggerChanged(COSDocument.SLOT_ALL, null, null);
			Reporter.get()
					.reportStatus(Msg.getString("PageImporter.SuccessMessage"), 0); //$NON-NLS-1$
			ok();
		} catch (Exception ex) {
			Msg.getString("PageImporter.Error"); //$NON-NLS-1$
			String info = Msg.getString("PageImporter.ErrorImportingDocument", //$NON-NLS-1$
					getSourceDocument().getLocator().getFullName(),
					getDocument().getLocator().getFullName(),
					ex.getMessage());
			// The message names both documents; the original exception is kept as the cause.
			throw new ComponentTargetException(info, ex);
		} finally {
			pm.end();
		}
	}

	/**
	 * @param pageMap
	 * @param pageTree
	 * @param docDest
	 * @param docSrc
	 * @param copyMap
	 */
	protected void copyAnnotations(Map<PDPage, PDPage> pageMap,
			PDPageTree pageTree, PDDocument docDest, PDDocument docSrc,
			Map<Object, Object> copyMap) {
		// maxPage and currentPage only drive progress messages, for example "3 of 10".
		int maxPage = pageMap.entrySet().size();
		int currentPage = 0;
		for (Map.Entry<PDPage, PDPage> entry : pageMap.entrySet()) {
			currentPage++;
			Reporter.get()
					.reportStatus(Msg.getString("PageImporter.CopyAnnotations", currentPage, maxPage), 0);
			PDPage pageSrc = entry.getKey();
			PDPage pageDest = entry.getValue();
			copyAnnotations(pageSrc, pageDest, pageTree, docDest, docSrc,
					copyMap);
		}
	}

	/**
	 * @param pageSrc
	 * @param pageDest
	 * @param pageTree
	 * @param docDest
	 * @param docSrc
	 * @param copyMap
	 */
	protected void copyAnnotations(PDPage pageSrc, PDPage pageDest,
			PDPageTree pageTree, PDDocument docDest, PDDocument docSrc,
			Map<Object, Object> copyMap) {
		if (pageSrc.getAnnotations() == null) {
			return;
		}
		Iterator<PDAnnotation> it = pageSrc.getAnnotations().iterator();
		while (it.hasNext()) {
			PDAnnotation annotSrc = it.next();
			PDAnnotation annotDest = null;
			if (annotSrc.isWidgetAnnotation()) {
				PDWidgetAnnotation widgetSrc = (PDWidgetAnnotation) annotSrc;
				PDAcroForm acroFormDest = docDest.getAcroForm();
				if (acroFormDest == null) {
					acroFormDest = FormTools.createAcroForm(docDest);
				}
				// With renaming on, a field "name" becomes e.g. "template2.name", so it cannot
				// clash with fields already in the target form.
				String name = widgetSrc.getAcroFormField().getQualifiedName();
				try {
					String newName = name;
					if (getFieldNamePrefix() != null) {
						newName = getFieldNamePrefix() + "." + newName;
					}
					annotDest = importWidget(widgetSrc, acroFormDest, newName, copyMap);
				} catch (AnnotationDesignerException e) {
					Log.log(
							Level.WARN,
							"Widget '" + name + "' could not be imported.",
							e);
					// A widget that fails to import is logged and skipped; the rest of the page is
					// still copied.
					continue;
				}

			} else {
				COSObject copy = annotSrc.cosGetObject().copyDeep(copyMap);
				annotDest = PDAnnotation.META.createFromCos(copy);
			}
			// let GoTo actions point to the matching page in the target tree
			updateAnnotationCopy(annotSrc, annotDest, docSrc, pageTree);
			pageDest.addAnnotation(annotDest);
			if (annotSrc.isWidgetAnnotation()) {
				// create the appearance of the imported widget
				AppearanceCreatorTools.createAppearance(annotDest);
			}
		}
	}

	/**
	 * Copy a name destination from source to target document.
	 * 
	 * @param name
	 * @param destRef
	 * @param targetDoc
	 * @param sourceDoc
	 * @param copyMap
	 */
	protected void copyNamedDestination(String name, COSObject destRef,
			Map<PDPage, PDPage> pageMap,
			PDDocument targetDoc, PDDocument sourceDoc, Map<Object, Object> copyMap) {
		// A dests entry may be a dictionary that wraps the destination under D; it is unwrapped
		// before parsing.
		if (destRef instanceof COSDictionary) {
			destRef = ((COSDictionary) destRef).get(PDActionGoTo.DK_D);
		}
		PDDestination dest = PDDestination.META.createFromCos(destRef);
		if (dest != null) {
			PDExplicitDestination resolved = dest.getResolvedDestination(sourceDoc);
			PDPage page = resolved.getPage(sourceDoc);
			if (page != null) {
				PDPage pageCopy = pageMap.get(page);
				// Destinations pointing at pages that were not imported are dropped, so no
				// destination in the target refers to a missing page.
				if (pageCopy != null) {
					COSObject copy = resolved.cosGetObject().copyDeep(copyMap);
					PDExplicitDestination destCopy = (PDExplicitDestination) PDDestination.META.createFromCos(copy);
					destCopy.setPage(pageCopy);
					targetDoc.addDestination(name, destCopy.cosGetObject());
				}
			}
		}
	}

	/**
	 * Copy the named destinations from sourceDocument to targetDocument.
	 * 
	 * @param pageMap
	 * @param targetDoc
	 * @param sourceDoc
	 * @param copyMap
	 */
	protected void copyNamedDestinations(Map<PDPage, PDPage> pageMap,
			PDDocument targetDoc, PDDocument sourceDoc, Map<Object, Object> copyMap) {
		{
			// Named destinations can come from the old Dests dictionary in the catalog and from
			// the Dests name tree; both are copied.
			COSDictionary dests = sourceDoc.getCatalog().cosGetDests();
			if (dests != null) {
				Iterator<?> it = dests.entryIterator();
				while (it.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
					String name = ((COSName) entry.getKey()).stringValue();
					COSObject destRef = (COSObject) entry.getValue();
					copyNamedDestination(name, destRef, pageMap, targetDoc, sourceDoc,
							copyMap);
				}
			}
		}
		{
			COSDictionary names = sourceDoc.getCatalog().cosGetNames();
			if (names == null) {
				// This return only skips the name tree part; the catalog dictionary has already
				// been handled above.
				return;
			}
			COSDictionary destTree = names.get(COSCatalog.DK_Dests).asDictionary();
			if (destTree != null) {
				for (Iterator<?> it = CDSNameTreeNode.createFromCos(destTree)
						.iterator(); it.hasNext();) {
					CDSNameTreeEntry entry = (CDSNameTreeEntry) it.next();
					String name = entry.getName().stringValue();
					COSObject destRef = entry.getValue();
					copyNamedDestination(name, destRef, pageMap, targetDoc, sourceDoc,
							copyMap);
				}
			}
		}
	}

	/**
	 * Copy a single page from sourceDocument to targetDocument (preserving
	 * references in copyMap).
	 * 
	 * @param pageSrc
	 * @param pageTree
	 * @param docDest
	 * @param copyMap
	 * @return The copy.
	 */
	protected PDPage copyPage(PDPage pageSrc, PDPageTree pageTree,
			PDDocument docDest, Map<Object, Object> copyMap) {
		COSObject copy = pageSrc.cosGetObject().copyDeep(copyMap);
		PDPage page = PDPage.META.createFromCos(copy);
		pageTree.addNode(page);
		// Rotate may be inherited from a source ancestor node that is not copied, so the effective
		// value is written onto the copy explicitly.
		page.setRotate(pageSrc.getRotate());
		// The deep copy brings the source annotations along; they are removed here because
		// copyAnnotations adds them again per page, and widgets must go through the AcroForm
		// import.
		page.cosRemoveField(PDPage.DK_Annots);
		return page;
	}

	/**
	 * Copy all the selected pages from sourceDocument to targetDocument (see
	 * {@link #copyPage(PDPage, PDPageTree, PDDocument, Map)}).
	 * 
	 * @param docSrc
	 * @param pageTree
	 * @param docDest
	 * @param copyMap
	 * @return The map of source pages to targetPages.
	 */
	protected Map<PDPage, PDPage> copyPages(PDDocument docSrc, PDPageTree pageTree,
			PDDocument docDest, Map<Object, Object> copyMap) {
		List<PDPage> range = PageProcessorTools.getPageRange(getArgs(),
				"sourceDocument", docSrc);
		Map<PDPage, PDPage> pageMap = new HashMap<PDPage, PDPage>();
		Iterator<PDPage> itRange = range.iterator();
		int maxPage = range.size();
		int currentPage = 0;
		while (itRange.hasNext()) {
			currentPage++;
			Reporter.get()
					.reportStatus(
							Msg.getString("PageImporter.CopyPages", currentPage, maxPage), //$NON-NLS-1$
							0);

			PDPage srcPage = itRange.next();
			PDPage dstPage = copyPage(srcPage, pageTree, docDest, copyMap);
			pageMap.put(srcPage, dstPage);
		}
		return pageMap;
	}

	/**
	 * Create a new destination for a given destination for a page.
	 * 
	 * @param dest
	 * @param pagetarget
	 * @return The new destination for the given page.
	 */
	protected PDExplicitDestination createDestination(PDExplicitDestination dest,
			PDPage pagetarget) {
		// The shallow copy leaves the source destination untouched while its page entry is
		// replaced.
		PDExplicitDestination copy = PDExplicitDestination.META
				.createFromCos(dest.cosGetObject().copyShallow());
		copy.setPage(pagetarget);
		return copy;
	}

	/**
	 * Answer the prefix for field names to use during import of fields. The
	 * prefix is created once as the first "templateN" that is not yet a field
	 * name in the target AcroForm. If no field rename is requested at all,
	 * return null.
	 * 
	 * @return The field name prefix or null.
	 */
	protected String getFieldNamePrefix() {
		if (!isRenameFields()) {
			return null;
		}
		// The prefix is computed once and cached, so every field in one import shares the same
		// prefix; template1, template2 and so on are tried until one is not already a field in the
		// target.
		if (fieldNamePrefix == null) {
			PDDocument document = (PDDocument) getDocument().getImpl();
			// If the target has no PDF implementation the prefix stays null, and fields keep their
			// names.
			if (document != null) {
				PDAcroForm acroFormDest = document.getAcroForm();
				if (acroFormDest != null) {
					int index = 1;
					while (true) {
						String candidate = "template" + index;
						if (acroFormDest.getField(candidate) == null) {
							fieldNamePrefix = candidate;
							break;
						}
						index++;
					}
				} else {
					fieldNamePrefix = "template1";
				}
			}
		}
		return fieldNamePrefix;
	}

	private int getNumberOfPages() {
		PDDocument doc = (PDDocument) getDocument().getImpl();
		return doc.getPageTree().getCount();
	}

	/**
	 * @return The IDocument to use as source in this import process
	 */
	public IDocument getSourceDocument() {
		return sourceDocument;
	}

	/**
	 * Import <code>srcWidget</code> into the AcroForm of the target document.
	 * 
	 * @param srcWidget
	 * @param acroFormDest
	 * @param targetField
	 * @param copyMap
	 * @return the destination widget
	 * @throws AnnotationDesignerException
	 */
	protected PDWidgetAnnotation importWidget(PDWidgetAnnotation srcWidget,
			PDAcroForm acroFormDest, String targetField, Map<Object, Object> copyMap)
			throws AnnotationDesignerException {
		return FormTools.importWidget(srcWidget, acroFormDest, targetField,
				srcWidget.getAcroFormField().isTypeSig(), true, copyMap);
	}

	/**
	 * @return Returns the renameFields.
	 */
	public boolean isRenameFields() {
		return renameFields;
	}

	/**
	 * Release the source document before releasing the resources of the
	 * superclass.
	 */
	@Override
	protected void releaseResources() {
		if (getSourceDocument() != null) {
			getSourceDocument().release(documentReferenceHandle);
			// Clearing the source means a second release call skips the source and only releases
			// the superclass resources.
			setSourceDocument(null);
		}
		super.releaseResources();
	}

	/**
	 * Set the destination to the copied "goto" action.
	 * 
	 * @param targetAction
	 * @param destPageTarget
	 */
	protected void setDestination(PDActionGoTo targetAction,
			PDExplicitDestination destPageTarget) {
		// A GoTo held as a dictionary gets D replaced; one held as an array has its contents
		// replaced in place, so everything referring to that array sees the new destination.
		if (targetAction.cosGetObject() instanceof COSDictionary) {
			targetAction.cosGetDict().put(PDActionGoTo.DK_D,
					destPageTarget.cosGetObject());
		} else {
			if (targetAction.cosGetObject() instanceof COSArray) {
				COSArray actionArray = targetAction.cosGetArray();
				actionArray.clear();
				COSArray arrayPageTarget = destPageTarget.cosGetArray();
				for (Iterator<?> it = arrayPageTarget.iterator(); it.hasNext();) {
					COSObject savedAction = (COSObject) it.next();
					actionArray.add(savedAction);
				}
			}
		}
	}

	public void setRenameFields(boolean renameFields) {
		this.renameFields = renameFields;
	}

	/**
	 * Set the source document to use in this import process
	 * 
	 * @param sourceDocumentRef
	 */
	public void setSourceDocument(IDocument sourceDocumentRef) {
		sourceDocument = sourceDocumentRef;
	}

	/**
	 * Try to fix invalid actions (empty GoTo actions etc.)
	 * 
	 * @param actionSrc
	 * @param actionDest
	 * @param docSrc
	 * @param pageTreeDest
	 * @return <code>true</code> if update was successful
	 */
	protected boolean updateAction(PDAction actionSrc, PDAction actionDest,
			PDDocument docSrc, PDPageTree pageTreeDest) {
		if (PDActionGoTo.CN_ActionType_GoTo.equals(actionSrc.cosGetActionType())) {
			return updateGotoAction((PDActionGoTo) actionSrc,
					(PDActionGoTo) actionDest, docSrc, pageTreeDest);
		}
		return true;
	}

	/**
	 * Try to fix invalid actions (empty GoTo actions etc.)
	 * 
	 * @param annotSrc
	 * @param annotDest
	 * @param docSrc
	 * @param tree
	 */
	protected void updateAnnotationCopy(PDAnnotation annotSrc,
			PDAnnotation annotDest, PDDocument docSrc, PDPageTree tree) {
		PDAction actionSrc = annotSrc.getAction();
		PDAction actionDest = annotDest.getAction();
		if ((actionSrc != null) && (actionDest != null)) {
			if (!updateAction(actionSrc, actionDest, docSrc, tree)) {
				annotDest.setAction(null);
			}
		}
	}

	/**
	 * @param actionSrc
	 * @param actionDest
	 * @param docSrc
	 * @param tree
	 * @return <code>false</code> if the destination page could not be found
	 */
	protected boolean updateGotoAction(PDActionGoTo actionSrc,
			PDActionGoTo actionDest, PDDocument docSrc, PDPageTree tree) {
		PDDestination destView = actionSrc.getDestination();
		if (destView instanceof PDExplicitDestination) {
			PDExplicitDestination dest = (PDExplicitDestination) destView;
			PDPage page = dest.getPage(docSrc);
			if (page == null) {
				return false;
			}
			// The copy of the source page is looked up in the map of imported pages; a miss makes
			// the action get cleared.
			PDPage pageTarget = importedPages != null ? importedPages.get(page)
					: tree.getPageAt(page.getNodeIndex());
			if (pageTarget == null) {
				return false;
			}
			dest = createDestination(dest, pageTarget);
			setDestination(actionDest, dest);
		}
		return true;
	}

}
