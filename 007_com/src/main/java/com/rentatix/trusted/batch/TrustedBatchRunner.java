/*
 * Batch editor for trusted batches. Under a Batch node the tree shows only lazily created source
 * and destination templates, and adding actions is switched off. An extra edit command loads the
 * file of each selected target, optionally recursing through child nodes, and opens it in a
 * viewer. While that viewer runs, the document is watched: saving it refreshes the batch target,
 * and stopping the viewer ends the watch. The editDocuments list and the ATTR_BATCHTARGET
 * attribute on each document form the shared state. The synchronized watch and unwatch methods
 * keep them in step, and basicStop clears whatever is still watched.
 */
package com.rentatix.trusted.batch;

import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.batch.common.BatchDestinationTemplates;
import com.rentatix.batch.common.BatchSourceTemplates;
import com.rentatix.batch.common.CommonBatchEditor;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.document.batch.BatchDocument;
import com.rentatix.trusted.viewer.TrustedViewerTools;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchNode;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.batch.trusted.TrustedBatchRun;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.objectmodel.InvokeAccept;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Menu;

public class TrustedBatchRunner
        extends CommonBatchEditor {

    /**
     * Attribute keys are bare Object instances, so they match only by identity and cannot collide
     * with keys used elsewhere.
     */
    private static final Object ATTR_BATCH_DESTINATION_TEMPLATES = new Object();

    private static final Object ATTR_BATCH_SOURCE_TEMPLATES = new Object();

    private static final Object ATTR_BATCHTARGET = new Object();

    protected static final String CMD_EDIT = "edit";

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Documents currently watched. Each entry also carries ATTR_BATCHTARGET and the save listener,
     * and all three change together under the instance lock.
     */
    private List editDocuments = new ArrayList<IDocument>();

    /**
     * Reacts to InvokeAccept events on watched documents. Only calls of a method named "save"
     * count, and the receiver is taken to be the document.
     */
    private INotificationListener listenDocInvokeAccept = new INotificationListener() {
        @Override
        public void handleEvent(Event event) {
            InvokeAccept ieve = (InvokeAccept) event;
            // the document is saved, so lets synchronize the batch target
            // with this.
            if ("save".equals(ieve.getMethod().getName())) {
                onDocumentSave((IDocument) ieve.getReceiver());
            }
        }
    };

    /**
     * Registered on viewers launched by elementEdit. The event source is taken to be the stopped
     * viewer, whose document is then unwatched.
     */
    private INotificationListener listenViewerStopped = new INotificationListener() {
        @Override
        public void handleEvent(Event event) {

            onViewerStopped((IViewer) event.getSource());
        }
    };

    public TrustedBatchRunner(IFactory documentFactory, BatchDocument document) {
        super(documentFactory, document);
    }

    /**
     * Left empty on purpose so the add-action command does nothing; selectionSupportsAddAction
     * also always answers false.
     */
    @Override
    protected void addAction() {
        // we forbid adding
    }

    @Override
    protected Object[] basicGetChildren(Object parent) {
        Object result[];
        // A Batch gets exactly two children, source templates first and destination templates
        // second, instead of the superclass's children. Every other node defers to the superclass.
        if (parent instanceof Batch) {
            List list = new ArrayList();
            list.add(getBatchSourceTemplates((Batch) parent));
            list.add(getBatchDestinationTemplates((Batch) parent));
            result = list.toArray();
        } else {
            result = super.basicGetChildren(parent);
        }
        return result;
    }

    @Override
    protected void basicStop() throws Exception {
        // Watches are dropped first, so a document saved after the editor stops no longer
        // refreshes a batch target through this editor.
        unwatchDocuments();
        super.basicStop();
    }

    @Override
    protected IWidgetDefinition createToolbarWidget() {
        // Toolbar built as one composite outer group that holds seven separator groups. Each
        // startGroup must be matched by an endGroup, and the final endGroup closes the outer group
        // opened first.
        WidgetDefinition top = new WidgetDefinition(null);
        top.setType("toolitem");
        top.setComposite(true);
        WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
                getActionRegistry(), top);
        builder.startGroup(null, null);
        builder.startGroup(null, "separator");
        {
            builder.createTrigger("save");
            builder.createTrigger("saveas");
        }
        builder.endGroup();
        builder.startGroup(null, "separator");
        {
            builder.createTrigger("batchproperties");
        }
        builder.endGroup();
        builder.startGroup(null, "separator");
        {
            builder.createTrigger("addfile");
            builder.createTrigger("addfolder");
            builder.createTrigger("addopendocuments");
        }
        builder.endGroup();
        builder.startGroup(null, "separator");
        {
            builder.createTrigger("properties");
            builder.createTrigger("delete");
        }
        builder.endGroup();
        builder.startGroup(null, "separator");
        {
            builder.createTrigger("open");
        }
        builder.endGroup();
        builder.startGroup(null, "separator");
        {
            builder.createTrigger("refresh");
            builder.createTrigger("start");
            builder.createTrigger("pause");
            builder.createTrigger("stop");
        }
        builder.endGroup();
        builder.startGroup(null, "separator");
        {
            builder.createTrigger("showlog");
            builder.createTrigger("showreport");
        }
        builder.endGroup();
        builder.endGroup();
        return (IWidgetDefinition) builder.getRoot();
    }

    /**
     * Fills the given SWT menu with flat items: open, edit, delete and explore, then properties
     * inside its own separator group.
     */
    public void customizeMenu(Menu menu) {

        // define the list of commands
        WidgetDefinition top = new WidgetDefinition(null);
        top.setType("menuitem");
        top.addStyle("flat");
        WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
                getActionRegistry(), top);
        {
            builder.createTrigger("open");
            builder.createTrigger(TrustedBatchRunner.CMD_EDIT);
            builder.createTrigger("delete");
            builder.createTrigger("explore");
            builder.startGroup(null, "separator");
            {
                builder.createTrigger("properties");
            }
            builder.endGroup();
        }
        // create the menu items
        WidgetTools.build(null, menu,
                (WidgetDefinition) builder.getRoot(), null);
    }

    @Override
    protected void declareActions(IActionRegistry actionRegistry) {
        super.declareActions(actionRegistry);
        // The edit action routes back to this editor by id, so its enablement and execution are
        // decided in editorActionIsEnabled and editorActionPerform.
        EditorAction action = new EditorAction(CMD_EDIT, this);
        action.setLabel(Msg.getMessage("TrustedBatchRunner.action.edit.label"));
        action.setTip(Msg.getMessage("TrustedBatchRunner.action.edit.tip"));
        action.setIconName("icons/action_open");
        actionRegistry.registerAction(action);
    }

    protected void edit() {
        ISelection selection = getSelection();
        // A null or empty selection does nothing; otherwise every selected element is edited
        // recursively.
        if ((selection == null) || selection.isEmpty()) {
            return;
        }
        edit(selection.getElements(), true);
    }

    /**
     * @param elements
     * @param recursive
     */
    protected void edit(List elements, boolean recursive) {
        for (Iterator it = elements.iterator(); it.hasNext();) {
            elementEdit(it.next(), recursive);
        }
    }

    @Override
    protected boolean editorActionIsEnabled(String id, IFunctorCall functorCall) {
        boolean result;
        // Edit is enabled exactly when open is enabled, through isEnabledEdit.
        if ((id != null) && id.equals(CMD_EDIT)) {
            result = isEnabledEdit();
        } else {
            result = super.editorActionIsEnabled(id, functorCall);
        }
        return result;
    }

    @Override
    protected Object editorActionPerform(String id) {
        // If edit throws, the error is reported and the id then falls through to the superclass
        // handler like any other id.
        try {
            if ((id != null) && id.equals(CMD_EDIT)) {
                edit();
                return null;
            }
        } catch (Exception e) {
            Reporter.get().reportError("Fehler",
                    "Unerwarteter Fehler (" + e.getMessage() + ")", e, 0);
        }
        return super.editorActionPerform(id);
    }

    /**
     * @param element
     *            to edit
     * @param recursive
     */
    protected void elementEdit(Object element, boolean recursive) {
        // Each element is cast to BatchNode. Only targets whose resolved path is an existing
        // regular file are opened; other nodes and folders are still recursed into.
        BatchNode node = (BatchNode) element;
        if (node.isTarget()) {
            IBatchTarget target = (IBatchTarget) node;
            File file = target.getPathResolved();
            if ((file != null) && file.isFile()) {
                IDocument document = null;
                Args perfArgs = Args.create();
                // The document is loaded by the named factory functor, with the file's absolute
                // path as the "locator" argument.
                perfArgs.put("locator", file.getAbsolutePath()); //$NON-NLS-1$
                try {
                    document = (IDocument) FunctorTools.perform(
                            "com.rentatix.application.document.processor.DocumentLoaderFactory",
                            perfArgs); //$NON-NLS-1$
                } catch (Exception e) {
                    // A load failure is reported and returns at once, so this node's children are
                    // not visited either.
                    Reporter.get().reportError("Error",
                            "Can't open document", e, 0);
                    return;
                }
                if (document != null) {
                    // The watch is set before the viewer launch and stays in place even if no
                    // viewer starts; in that case no stop event ends it, and only basicStop or
                    // unwatchDocuments removes it.
                    watchDocument(document, target);
                    perfArgs = Args.create();
                    perfArgs.put("document", document); //$NON-NLS-1$
                    IProcessor viewer = null;
                    try {
                        // The viewer gets the loaded document under the "document" argument. A
                        // launch failure leaves viewer null, and no stop listener is added.
                        viewer = (IProcessor) FunctorTools.launch(
                                DocumentViewerFactory.ID, perfArgs);
                    } catch (Exception e) {
                    }
                    if (viewer != null) {
                        viewer.addNotificationListener(StoppedEvent.ID,
                                listenViewerStopped);
                    }
                    document.release(document);
                }

            }
        }
        // Non-recursive edits stop here. Recursive ones walk all children depth-first, and each
        // child goes through the same checks.
        if (!recursive) {
            return;
        }
        for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
            BatchNode child = (BatchNode) it.next();
            elementEdit(child, recursive);
        }
    }

    @Override
    protected void elementOpenViewer(IBatchTarget target, IDocument document) {
        // Marks the target as checked, then opens the document in the trusted viewer.
        target.setChecked(true);
        TrustedViewerTools.open(document);
    }

    protected BatchDestinationTemplates getBatchDestinationTemplates(Batch batch) {
        BatchDestinationTemplates destinationTemplates;
        destinationTemplates = (BatchDestinationTemplates) batch
                .getAttribute(ATTR_BATCH_DESTINATION_TEMPLATES);
        // Created on first request and stored on the batch, so later calls and repeated tree
        // queries return the same instance. getBatchSourceTemplates below works the same way.
        if (destinationTemplates == null) {
            destinationTemplates = new BatchDestinationTemplates(
                    batch);
            batch
                    .setAttribute(ATTR_BATCH_DESTINATION_TEMPLATES,
                            destinationTemplates);
        }
        return destinationTemplates;
    }

    protected BatchSourceTemplates getBatchSourceTemplates(Batch batch) {
        BatchSourceTemplates sourceTemplates;
        sourceTemplates = (BatchSourceTemplates) batch
                .getAttribute(ATTR_BATCH_SOURCE_TEMPLATES);
        if (sourceTemplates == null) {
            sourceTemplates = new BatchSourceTemplates(batch);
            batch.setAttribute(ATTR_BATCH_SOURCE_TEMPLATES, sourceTemplates);
        }
        return sourceTemplates;
    }

    @Override
    public String getIconName() {
        return "icons/trustedbatcheditor";
    }

    protected boolean isEnabledEdit() {
        return isEnabledOpen();
    }

    protected TrustedBatchRun myBatchRun() {
        // Assumes the session's current run is a TrustedBatchRun; any other run type fails the
        // cast.
        return (TrustedBatchRun) getBatchSession().getCurrentRun();
    }

    /**
     * The document has been saved. Get the batch target from the attributes
     * and refresh this target.
     * 
     * @param document
     */
    protected void onDocumentSave(IDocument document) {
        IBatchTarget target = (IBatchTarget) document
                .getAttribute(ATTR_BATCHTARGET);
        // Documents not opened through edit carry no target attribute, so their saves are ignored.
        if (target == null) {
            // no batchtarget, who cares about the original document
            return;
        }
        target.refresh();
    }

    protected void onViewerStopped(IViewer viewer) {
        unwatchDocument(viewer.getDocument());
    }

    @Override
    protected void propertiesElement(Object element, boolean recursive) {
        // no properties dialog for actions
        Object target = element;
        if (target instanceof IBatchAction) {
            return;
        }
        super.propertiesElement(element, recursive);
    }

    @Override
    protected boolean selectionSupportsAddAction(ISelection selection) {
        return false;
    }

    protected synchronized void unwatchDocument(IDocument document) {
        document.removeAttribute(ATTR_BATCHTARGET);
        editDocuments.remove(document);
        document.removeNotificationListener(InvokeAccept.ID,
                listenDocInvokeAccept);
    }

    protected synchronized void unwatchDocuments() {
        // Iterates over a copy, because unwatchDocument removes entries from editDocuments and
        // would otherwise break the iteration.
        List list = new ArrayList(editDocuments);
        for (Iterator it = list.iterator(); it.hasNext();) {
            IDocument document = (IDocument) it.next();
            unwatchDocument(document);
        }
    }

    protected synchronized void watchDocument(IDocument document,
            IBatchTarget target) {
        // Duplicate guard: a document that is already watched keeps its first target and its
        // single listener, even if edited again for another target.
        if (editDocuments.contains(document)) {
            return;
        }
        document.setAttribute(ATTR_BATCHTARGET, target);
        editDocuments.add(document);
        document.addNotificationListener(InvokeAccept.ID, listenDocInvokeAccept);
    }

}
