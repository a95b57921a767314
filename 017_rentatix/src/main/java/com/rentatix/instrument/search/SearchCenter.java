/*
 * Runs a text search over the current PDF document and shows the results in a tree beside it.
 * Pressing Enter or the button calls doSearch, which discards the previous results and builds a
 * DocumentNode for the open document. It then hands that node to searchDocument. searchDocument
 * walks the page tree depth-first and fills the node with SearchCenterHit leaves. If the checkbox
 * is ticked, it also adds a node for each embedded attachment that has hits. Opening a hit, by
 * double-click or Enter in the tree, asks the hit to show itself in a document viewer. The result
 * root is owned by this class and is released before each new search and when the viewer's
 * resources are released.
 */
package com.rentatix.instrument.search;

import com.rentatix.application.processor.IndependentViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.instrument.attachments.EmbeddedFileTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.text.CSTextSearchHit;
import de.obvara.pdf.content.text.CSTextSearcher;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class SearchCenter extends IndependentViewer {

    /**
     * This command id is compared in SearchAction.perform.
     */
    protected static final String CMD_DUMMY = "dummy"; //$NON-NLS-1$

    public static final String ICON_NAME = "icons/search"; //$NON-NLS-1$

    private static final IMessageBundle Msg = PACKAGE.Messages;
    
    private static final ILogger Log = PACKAGE.Log;

	/**
	 * The action registry
	 */
	private final IActionRegistry actionRegistry = new StandardActionRegistry();

	private Composite control;

    private Button goButton;

	private Button includeAttachmentsButton;

    private ILabelProvider labelProvider;

    /**
     * getElements and getChildren both return the children of the node passed in. Because the root
     * DocumentNode is used as the input, its rows are its page hits and attachment nodes, and the
     * root itself is not shown.
     */
    private IStructuredContentProvider treeContentProvider = new ITreeContentProvider() {

        public void dispose() {
            // nothing to do
        }

        public Object[] getChildren(Object parentElement) {
            return ((SearchResultNode) parentElement).getChildren().toArray();
        }

        public Object[] getElements(Object inputElement) {
            return ((SearchResultNode) inputElement).getChildren().toArray();
        }

        public Object getParent(Object element) {
            return ((SearchResultNode) element).getParent();
        }

        public boolean hasChildren(Object element) {
            // This builds the full child array only to test whether it is empty; any leaf, such as
            // a SearchCenterHit, returns an empty list.
            return getChildren(element).length > 0;
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // nothing to do
        }
    };
    private Tree treeControl;
    private TreeViewer treeViewer;
    /**
     * This is the root of the current results, or null before any search, after an empty query, or
     * when the subject is not a document processor. updateView passes it to the tree as the input.
     */
    private DocumentNode searchResult;
	
	private Text searchText;
	
	public SearchCenter(IFactory factory) {
		super(factory);
	}

	@Override
    protected void basicActivate() {
        super.basicActivate();
		// activation can happen before createComponent has built the text field, so focus is only
		// moved once the UI exists.
		if (searchText == null) {
			return;
		}
		Toolkit.get().invokeNow(new Runnable() {
			@Override
            public void run() {
				searchText.setFocus();
			}
		});
	}

	/**
	 * Create our SWT based UI.
	 */
	@Override
    public void createComponent(IComponent parentComponent) {
	    // A three-column grid. Row one holds the label, the text field and the button. Row two
	    // holds an empty cell and then the attachment checkbox spanning two columns. Row three
	    // holds the result tree spanning all three columns.
	    Composite parentControl = (Composite) parentComponent.getImpl();
        labelProvider = new PresentationLabelProvider(parentControl
                .getDisplay());
		control = new Composite(parentControl, SWT.NONE);
        GridLayout controlLayout = new GridLayout(3, false);
        controlLayout.horizontalSpacing = 5;
        controlLayout.marginHeight = 5;
        controlLayout.marginWidth = 5;
        controlLayout.verticalSpacing = 5;
        control.setLayout(controlLayout);
		GridData controlGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        controlGD.horizontalIndent = 0;
        controlGD.verticalIndent = 0;
        control.setLayoutData(controlGD);

        {
			Label label = new Label(control, SWT.NONE);
            GridData labelGD = new GridData(SWT.BEGINNING, SWT.CENTER, false,
                    false);
            label.setLayoutData(labelGD);
            labelGD.horizontalIndent = 0;
            labelGD.verticalIndent = 0;
			
			label.setText(Msg.getString("SearchCenter.LabelSearch")); //$NON-NLS-1$
		}
		searchText = new Text(control, SWT.BORDER);
        {
            GridData itemGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
            itemGD.horizontalIndent = 0;
            itemGD.verticalIndent = 0;
            searchText.setLayoutData(itemGD);
        }
		searchText.addKeyListener(new KeyAdapter() {

			@Override
            public void keyPressed(KeyEvent e) {
				// Enter in the search field runs the same search as the button.
				if (e.character == '\r') {
					doSearch();
				}
			}
		});
		goButton = new Button(control, SWT.PUSH);
		goButton.setText(Msg.getString("SearchCenter.LabelButton")); //$NON-NLS-1$
        goButton.addSelectionListener(new SelectionAdapter() {
    
            @Override
            public void widgetSelected(SelectionEvent e) {
                doSearch();
            }
		});
		{
            GridData goGD = new GridData(SWT.FILL, SWT.CENTER, false, false);
            goGD.horizontalIndent = 0;
            goGD.verticalIndent = 0;
            goButton.setLayoutData(goGD);
        }
        // This zero-sized composite fills the first column of row two, so the checkbox starts
        // under the text field instead of under the label.
        new Composite(control, SWT.NONE).setLayoutData(new GridData(0, 0));
        includeAttachmentsButton = new Button(control, SWT.CHECK);
        includeAttachmentsButton.setText(Msg
                .getString("SearchCenter.LabelIncludeAttachments")); //$NON-NLS-1$
        {
            GridData attachmentsGD = new GridData(SWT.NONE, SWT.CENTER,
                    false, false);
            attachmentsGD.horizontalIndent = 0;
            attachmentsGD.verticalIndent = 0;
            // Spanning two columns lines the checkbox up under the text field and the button.
            attachmentsGD.horizontalSpan = 2;
            includeAttachmentsButton.setLayoutData(attachmentsGD);
        }

        treeControl = new Tree(control, SWT.H_SCROLL | SWT.V_SCROLL);
        GridData treeGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeGD.horizontalIndent = 0;
        treeGD.verticalIndent = 0;
        // Spanning three columns lets the tree take the whole width and, with the FILL/grab
        // settings, all remaining height.
        treeGD.horizontalSpan = 3;
        treeControl.setLayoutData(treeGD);

        treeViewer = new TreeViewer(treeControl);
        treeViewer.setContentProvider(treeContentProvider);
        treeViewer.setLabelProvider(labelProvider);
        // Only SearchCenterHit rows can be opened; opening a DocumentNode row does nothing.
        treeViewer.addOpenListener(new IOpenListener() {

            public void open(OpenEvent event) {
                SearchResultNode hit = (SearchResultNode) ((IStructuredSelection) event
                        .getSelection()).getFirstElement();
                if (hit instanceof SearchCenterHit) {
                    doOpen((SearchCenterHit) hit);
                }
            }
        });
        // Enter in the tree opens the first selected element, like the open listener; an empty
        // selection is ignored.
        treeControl.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.character == '\r') {
                    IStructuredSelection selection = (IStructuredSelection) treeViewer
                            .getSelection();
                    if (selection == null || selection.isEmpty()) {
                        return;
                    }
                    SearchResultNode hit = (SearchResultNode) selection
                            .getFirstElement();
                    if (hit instanceof SearchCenterHit) {
                        doOpen((SearchCenterHit) hit);
                    }
                }
            }
        });

		control.pack();
        setComponent(new SWTComponent(control));
        // If results already exist when the UI is built, they are shown at once.
        updateView();
	}

    /**
     * open returns false when no viewer could be created for the hit, and the user is then told
     * the hit is not available.
     */
    protected void doOpen(SearchCenterHit hit) {
        if (!hit.open()) {
            String title = Msg.getString("SearchCenter.MsgNotAvailable.Title"); //$NON-NLS-1$
            String label = Msg.getString("SearchCenter.MsgNotAvailable.Label"); //$NON-NLS-1$
            Reporter.get().reportMessage(title, label, SWT.NONE);
        }
    }

	protected void doSearch() {
        // The old results are released before anything else, so an empty query or a non-document
        // subject still clears the previous tree and returns its document handles.
        releaseSearchResult();
        String text = searchText.getText();
        if (text.length() == 0) {
            updateView();
            return;
        }

        // A search only happens when the window's subject is a document processor; for any other
        // subject, searchResult stays null and the tree is emptied.
        Object subject = getApplicationWindow().getSubject();
        if (subject instanceof IDocumentProcessor) {
            searchResult = new DocumentNode(
                    ((IDocumentProcessor) subject).getDocument());
            searchDocument(((IDocumentProcessor) subject).getDocument(), text,
                    searchResult);
            // The count is summed recursively through the tree. For example, 2 page hits plus an
            // attachment node holding 3 hits report 5.
            Reporter.get().reportStatus(
                    Msg.getString("SearchCenter.InfoStatus", searchText.getText(), String.valueOf(searchResult.getHitCount())), //$NON-NLS-1$
                    SWT.NONE);
        }
        updateView();
	}
	
    protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

    public String getIconName() {
        return ICON_NAME;
	}

    public String getLabel() {
        return Msg.getString("SearchCenter.Label"); //$NON-NLS-1$
	}

    public ILayoutInfo getLayoutInfo() {
        return new TileLayoutInfo("E"); //$NON-NLS-1$
	}

    @Override
    protected void releaseResources() {
        // The results hold document handles, so they are released before the superclass releases
        // the rest.
        releaseSearchResult();
        super.releaseResources();
    }

    protected void releaseSearchResult() {
        if (searchResult == null) {
            return;
        }
        searchResult.release();
        searchResult = null;
    }

    /**
     * Only documents whose implementation is a PDDocument are searched; any other document leaves
     * documentNode without children. For a PDF, every page is searched with one shared searcher.
     * The hits are added directly to documentNode, and then, if the checkbox is ticked, each
     * attachment is searched the same way.
     */
    protected void searchDocument(IDocument document, String searchString,
            DocumentNode documentNode) {
        if (!(document.getImpl() instanceof PDDocument)) {
            return;
        }
        // One searcher is reused for every page of this document; searchPage resets its device
        // transform for each page.
        CSTextSearcher textSearcher = new CSTextSearcher();
        textSearcher.setSearchString(searchString);

        PDDocument pdDocument = (PDDocument) document.getImpl();
        // The progress total is the page-tree count plus one. For a 10-page tree, the monitor
        // begins with 11 units, and searchPages reports one unit per page searched.
        int totalPages = pdDocument.getPageTree().getCount() + 1;
        IMessage progressMessage = Msg.getMessage("SearchCenter.InfoProgress", //$NON-NLS-1$
                Integer.valueOf(0), Integer.valueOf(totalPages));
        IProgressMonitor progressMonitor = Reporter.get()
                .reportActivityStart(progressMessage, SWT.NONE);
        progressMonitor.begin(progressMessage.getString(), totalPages);
        // The monitor is ended in the finally block, even if a page search throws.
        try {
            searchPages(progressMonitor, textSearcher,
                    pdDocument.getPageTree(), totalPages, 0, documentNode);
        } finally {
            progressMonitor.end();
        }
        // The recursive call reads the same checkbox, so attachments nested inside attachments are
        // searched as well.
        if (includeAttachmentsButton.getSelection()) {
            List<EmbeddedFile> files = EmbeddedFiles.get(pdDocument).getFiles();
            for (EmbeddedFile file : files) {
                try {
                    IDocument attachment = EmbeddedFileTools
                            .createDocument(file.getFileSpecification());
                    try {
                        // The sub-node acquires its own handle, so the attachment stays available
                        // after the release in the finally block. That release returns only the
                        // reference that createDocument produced.
                        DocumentNode subDocumentNode = new DocumentNode(
                                attachment);
                        searchDocument(attachment, searchString,
                                subDocumentNode);
                        // Attachments without hits are released at once, so they neither appear in
                        // the tree nor keep a handle.
                        if (subDocumentNode.getHitCount() > 0) {
                            documentNode.addChild(subDocumentNode);
                        } else {
                            subDocumentNode.release();
                        }
                    } finally {
                        attachment.release(null);
                    }
                } catch (IOException e) {
                    Log.log(Level.WARN, e.getMessage(), e);
                }
            }
        }
    }

	/**
	 * The device transform is set from the page geometry, so hit rectangles come out in device
	 * space; SearchCenterHit.renderPage applies the inverse of the same transform. Every hit the
	 * searcher holds after interpretation becomes a child of pageNode.
	 */
	protected void searchPage(CSTextSearcher textSearcher, PDPage page, DocumentNode pageNode) {
		AffineTransform transform = new AffineTransform();
		PDFGeometryTools.adjustTransform(transform, page);
		textSearcher.setDeviceTransform(transform);
		
		CSContent content = page.getContentStream();
		if (content == null) {
			// A page without content is not interpreted, so the searcher would still hold the hits
			// of the page before.
			return;
		}
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
				null, textSearcher);		
		// A CSException stops interpretation, but the hits collected up to that point are still
		// added below.
		try {
            interpreter.process(content, page.getResources());
        } catch (CSException e) {
            // intentionally left empty
		}
        for (Iterator i = textSearcher.getHits().iterator(); i.hasNext();) {
            CSTextSearchHit hit = (CSTextSearchHit) i.next();
            // Each hit keeps this center, the page's document and the page, which it needs to open
            // a viewer on the right page later.
            pageNode.addChild(new SearchCenterHit(this, page.getDoc(), page,
                    hit));
		}
	}

    /**
     * Searches all pages below the page tree recursively.
     * 
     * @return The number of pages scanned thus far.
     */
	protected int searchPages(IProgressMonitor monitor, CSTextSearcher textSearcher,
            PDPageTree pageTree, int totalPages, int pagesDone, DocumentNode pageNode) {
        // Kids are visited in order. A leaf page is searched and counted, and a subtree is
        // recursed into with the running count passed in and taken back. For example, kids [page,
        // subtree of 2 pages, page] bring pagesDone from 0 to 1, then 3, then 4.
        for (Object spnode : pageTree.getKids()) {
            PDPageNode pageNode1 = (PDPageNode) spnode;
            if (pageNode1.isPage()) {
                searchPage(textSearcher, (PDPage) pageNode1, pageNode);
                pagesDone++;
                // The progress text shows pages done against the total computed in searchDocument.
                monitor.subTask(Msg
                        .getString("SearchCenter.InfoProgress", pagesDone, totalPages)); //$NON-NLS-1$
                monitor.worked(1);
            } else {
                pagesDone = searchPages(monitor, textSearcher, (PDPageTree) pageNode1,
                        totalPages, pagesDone, pageNode);
			}
		}
        return pagesDone;
	}

    protected void updateView() {
        // Before createComponent, or after the tree widget has been disposed, there is nothing to
        // update.
        if (treeControl == null || treeControl.isDisposed()) {
            return;
        }
        treeViewer.setInput(searchResult);
        // Expanding everything shows the hits inside attachment nodes without extra clicks.
        treeViewer.expandAll();
    }

	private class SearchAction extends Action {

		public SearchAction(String viewerId, Object data) {
			super(viewerId, data);
		}

		/**
		 * perform returns null for every id, including CMD_DUMMY.
		 */
		public Object perform() {
			String id = getId();
            if (id == null) {
                return null;
            }
            if (id.equals(CMD_DUMMY)) {
            }
			return null;
		}
	}

}
