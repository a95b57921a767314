/*
 * Builds a three-column SWT picker for choosing certificates: the left column lists the chosen
 * certificates, the right column is a certificate library tree, and the middle buttons move
 * entries between them. The chosen certificates live in listEnabled, and every change goes through
 * updateListViewer. updateListViewer pushes a deduplicated, label-sorted copy into the list
 * viewer, refreshes the tree so its filter runs again, and resets the buttons. The tree filter
 * hides certificates that are already chosen and containers with nothing left to choose, so
 * entries appear to move between the sides rather than being copied. createPageContentControl must
 * run before any method that touches the widgets, and arm and disarm connect refreshes to the
 * certificate provider.
 */
package com.rentatix.security.device.keystore.encryption.ui;

import com.rentatix.security.certstore.CertificateLibraryControl;
import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.ICertificateContainerNode;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.ICertificateNodeFilter;
import com.rentatix.security.certstore.ICertificateStore;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CertificateSelectionControl {

    private static ILogger Log = PACKAGE.Log;

    private final static IMessageBundle Msg = PACKAGE.Messages;

    private CertificateLibraryControl certificateBrowser;

    private ListViewer listViewerEnabled;

    private Button buttonAdd;

    private Button buttonDel;

    /**
     * Chosen certificates in the order they were added. The list is created lazily by
     * getListEnabled, so use that getter rather than the field. The viewer is always given a
     * sorted copy, never this list itself.
     */
    private ArrayList<IX509Certificate> listEnabled;

    /**
     * Notified through triggerSelectionChanged after each add or remove made in the UI;
     * setEnabledCertificates does not notify them.
     */
    private java.util.List<ICertificateSelectionControlListener> listeners;

    /**
     * Text-only labels for the chosen list. A certificate shows its subject label plus serial
     * number, anything else gets no text, and no element gets an image. Listeners are not kept, so
     * label-change events are never fired.
     */
    private ILabelProvider listLabelProvider = new ILabelProvider() {

        @Override
        public void addListener(ILabelProviderListener listener) {
            // nothing to do
        }

        @Override
        public void dispose() {
            // nothing to do
        }

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public String getText(Object element) {
            if (element instanceof IX509Certificate) {
                return getLabel((IX509Certificate) element);
            }
            return null;
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
            // nothing to do
        }

    };

    /**
     * Both width hints are read only while the columns are built, so their setters matter only
     * when called before createPageContentControl.
     */
    private int widthHintLeft = 200;

    private int widthHintRight = 200;

    /**
     * Runs on the provider's attribute-changed events and hands updateListViewer to
     * Toolkit.invokeNow rather than touching the widgets directly from the event callback.
     */
    private INotificationListener listenCertificatesChanged = new INotificationListener() {

        @Override
        public void handleEvent(Event theEvent) {
            Toolkit.get().invokeNow(new Runnable() {

                @Override
                public void run() {
                    updateListViewer();
                }

            });
        }
    };

    /**
     * Set by setCertificateProvider or filled lazily from CertificateProvider.get(); arm and
     * disarm call CertificateProvider.get() themselves and do not read this field.
     */
    private ICertificateProvider certificateProvider;

    public CertificateSelectionControl() {
        this.listeners = new ArrayList<ICertificateSelectionControlListener>();
    }

    /**
     * A certificate is offered only if it is not already chosen; contains compares with the
     * certificate's equals.
     */
    protected boolean acceptCertificate(IX509Certificate cert) {
        if (getListEnabled().contains(cert)) {
            return false;
        }
        return true;
    }

    /**
     * Filter for the library tree. A container passes only if some certificate beneath it is not
     * yet chosen, and a certificate node passes if acceptCertificate does. A node whose
     * certificate cannot be read is logged and hidden, and any other node type is rejected.
     */
    protected boolean acceptCertificateNode(ICertificateNode node) {
        if (node instanceof ICertificateContainerNode) {
            return hasCertificateContent((ICertificateContainerNode) node);
        }
        if (node instanceof IX509CertificateNode) {
            try {
                return acceptCertificate(((IX509CertificateNode) node)
                        .getCertificate());
            } catch (Exception e) {
                Log.log(Level.WARN, e.getMessage(), new Object[] { e });
                return false;
            }
        }
        return false;
    }

    /**
     * Adds the certificate of a certificate node, or walks a container recursively and adds only
     * the children that pass the tree filter, so already chosen certificates and empty subfolders
     * inside a selected folder are skipped. A certificate that cannot be read is logged and left
     * out. The node passed in directly is not filtered.
     */
    protected void addEnabled(ICertificateNode node) {
        if (node instanceof ICertificateContainerNode) {
            for (ICertificateNode child : ((ICertificateContainerNode) node)
                    .getChildren()) {
                if (acceptCertificateNode(child)) {
                    addEnabled(child);
                }
            }
        } else if (node instanceof IX509CertificateNode) {
            try {
                IX509Certificate cert = ((IX509CertificateNode) node)
                        .getCertificate();
                getListEnabled().add(cert);
            } catch (Exception e) {
                Log.log(Level.WARN, e.getMessage(), new Object[] { e });
            }
        }
    }

    public void addListener(ICertificateSelectionControlListener listener) {
        listeners.add(listener);
    }

    /**
     * If the current provider supports notifications, registers for its attribute changes so the
     * views refresh when certificates change. Pair each call with disarm so the listener is not
     * left registered.
     */
    protected void arm() {
        ICertificateProvider provider = CertificateProvider.get();
        if (provider instanceof INotificationSupport) {
            ((INotificationSupport) provider).addNotificationListener(
                    AttributeChangedEvent.ID, listenCertificatesChanged);
        }
    }

    /**
     * Replaces the viewer input with a deduplicated, sorted copy of the list.
     */
    protected void basicSetEnabledCertificates(List<IX509Certificate> list) {
        listViewerEnabled.setInput(prepareCertificates(list));
    }

    /**
     * Left column with a caption and a multi-select list of chosen certificates. A double-click
     * removes the selection. Selecting something here clears the tree selection, so the two arrow
     * buttons are normally not enabled together.
     */
    private void createColumnLeft(Composite parent) {
        Composite parentColumn = new Composite(parent, SWT.NONE);
        parentColumn.setLayout(new GridLayout(1, false));
        parentColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout layout = new GridLayout(1, false);

        Composite label = new Composite(parentColumn, SWT.NONE);
        GridLayout layoutLabel = new GridLayout(1, false);
        layoutLabel.marginBottom = 3;
        layoutLabel.marginTop = 3;
        label.setLayout(layoutLabel);
        label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

        Label labelLabel = new Label(label, SWT.NONE);
        labelLabel.setText(Msg.getString("CertificatePage.LabelEnabledCerts"));

        listViewerEnabled = new ListViewer(parentColumn, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL
                | SWT.V_SCROLL);
        listViewerEnabled.setContentProvider(new ArrayContentProvider());
        listViewerEnabled.setLabelProvider(listLabelProvider);
        GridData gridDataList = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridDataList.heightHint = 50;
        gridDataList.widthHint = widthHintLeft;
        listViewerEnabled.getList().setLayoutData(gridDataList);
        listViewerEnabled.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                onRemove();
            }
        });
        listViewerEnabled.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (!event.getSelection().isEmpty()) {
                    certificateBrowser.setSelection(null);
                }
                updateButtons();
            }

        });

    }

    /**
     * Middle column with the two arrow buttons. Both start disabled and only updateButtons enables
     * them once a selection exists. The left arrow moves tree selections into the chosen list, and
     * the right arrow removes chosen ones.
     */
    private void createColumnMiddle(Composite parent) {
        Composite column = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 40;
        column.setLayout(layout);
        column.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));

        buttonAdd = new Button(column, SWT.NONE);
        buttonAdd.setImage(SWTTools.getImage("/icons/arrow_left_blue",
                CertificateSelectionControl.class,
                CertificateSelectionControl.class.getClassLoader(),
                EnumIconSize.MEDIUM, column.getDisplay(), true));
        buttonAdd.setEnabled(false);
        buttonAdd.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                onAdd();
            }

        });

        buttonDel = new Button(column, SWT.NONE);
        buttonDel.setImage(SWTTools.getImage("/icons/arrow_right_blue",
                CertificateSelectionControl.class,
                CertificateSelectionControl.class.getClassLoader(),
                EnumIconSize.MEDIUM, column.getDisplay(), true));
        buttonDel.setEnabled(false);
        buttonDel.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                onRemove();
            }

        });
    }

    /**
     * Right column with a library tree over the environment's certificate library, filtered by
     * acceptCertificateNode. A double-click adds the selection, and a non-empty selection clears
     * the chosen list's selection.
     */
    private void createColumnRight(Composite parent) {
        Composite parentColumn = new Composite(parent, SWT.NONE);
        parentColumn.setLayout(new GridLayout(1, false));
        parentColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        certificateBrowser = new CertificateLibraryControl(parentColumn,
                SWT.NONE, CertificateStoreEnvironment.get()
                        .getCertificateLibrary(), new ICertificateNodeFilter() {

                    @Override
                    public boolean accept(ICertificateNode node) {
                        return acceptCertificateNode(node);
                    }
                });

        GridData gridDataList = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridDataList.heightHint = 50;
        gridDataList.widthHint = widthHintRight;
        certificateBrowser.setLayoutData(gridDataList);
        certificateBrowser.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                onAdd();
            }
        });
        certificateBrowser.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (!event.getSelection().isEmpty()) {
                    listViewerEnabled.setSelection(null);
                }
                updateButtons();
            }

        });

        // On top of the node filter, the tree hides empty containers and shows only encryption
        // certificates.
        CertificateLibraryControl.FilterConfiguration configuration = new CertificateLibraryControl.FilterConfiguration();
        configuration.setHideEmpty(true);
        configuration.setEncryptionCertificatesOnly(true);
        certificateBrowser.setFilterConfiguration(configuration);
    }

    /**
     * Creates the columns left, middle and right in a three-column grid, then fills the views
     * once. updateListViewer needs the viewer and the tree, which exist only after this runs, so
     * call it before setEnabledCertificates or any other update.
     */
    protected Composite createPageContentControl(Composite parent) {
        Composite root = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        SWTTools.configureLayout(layout, true);
        root.setLayout(layout);
        createColumnLeft(root);
        createColumnMiddle(root);
        createColumnRight(root);

        updateListViewer();

        return root;
    }

    protected void disarm() {
        ICertificateProvider provider = CertificateProvider.get();
        if (provider instanceof INotificationSupport) {
            ((INotificationSupport) provider).removeNotificationListener(
                    AttributeChangedEvent.ID, listenCertificatesChanged);
        }
    }

    /**
     * Only unregisters the provider listener; the widgets are children of the parent passed to
     * createPageContentControl and are disposed with it.
     */
    public void dispose() {
        disarm();
    }

    public ICertificateProvider getCertificateProvider() {
        if (certificateProvider == null) {
            certificateProvider = CertificateProvider.get();
        }
        return certificateProvider;
    }

    protected ICertificateStore getCertificateStore() {
        return CertificateStore.get();
    }

    /**
     * The label is the subject label, a space, and the serial number's toString; for example,
     * subject label X and serial 42 give "X 42". The same text decides the sort order.
     */
    protected String getLabel(IX509Certificate cert) {
        return CertificateTools.getSubjectLabel(cert) + " "
                + cert.getSerialNumber().toString();
    }

    protected ArrayList<IX509Certificate> getListEnabled() {
        if (listEnabled == null) {
            listEnabled = new ArrayList<IX509Certificate>();
        }
        return listEnabled;
    }

    public ListViewer getListViewerEnabled() {
        return listViewerEnabled;
    }

    /**
     * Gives the same text as the list's label provider, for callers outside the viewer.
     */
    public String getText(Object element) {
        if (element instanceof IX509Certificate) {
            return getLabel((IX509Certificate) element);
        }
        return null;
    }

    /**
     * Depth-first search that stops at the first certificate not yet chosen. Chosen certificates
     * are skipped, and unreadable ones are logged and skipped. An empty container yields false.
     */
    protected boolean hasCertificateContent(ICertificateContainerNode node) {
        for (ICertificateNode child : node.getChildren()) {
            if (child instanceof ICertificateContainerNode) {
                if (hasCertificateContent((ICertificateContainerNode) child)) {
                    return true;
                }
            } else if (child instanceof IX509CertificateNode) {
                try {
                    if (!acceptCertificate(((IX509CertificateNode) child)
                            .getCertificate())) {
                        continue;
                    }
                    return true;
                } catch (Exception e) {
                    Log.log(Level.WARN, e.getMessage(), new Object[] { e });
                }
            }
        }
        return false;
    }

    /**
     * Counts the items shown in the list widget, so the page is complete once at least one
     * certificate is chosen.
     */
    public boolean isPageComplete() {
        return listViewerEnabled.getList().getItemCount() > 0;
    }

    /**
     * Adds every node selected in the tree, expanding containers, then clears the tree selection.
     * It then refreshes both views, so the tree filter now hides what was added, and notifies
     * listeners.
     */
    protected void onAdd() {
        IStructuredSelection selection = (IStructuredSelection) certificateBrowser
                .getSelection();
        for (Iterator i = selection.iterator(); i.hasNext();) {
            ICertificateNode node = (ICertificateNode) i.next();
            addEnabled(node);
        }
        this.certificateBrowser.setSelection(null);
        updateListViewer();
        triggerSelectionChanged();
        this.listViewerEnabled.setSelection(selection, true);
    }

    /**
     * Removes every selected certificate from the chosen list; ArrayList.remove drops only the
     * first equal entry for each selected item. After the refresh, the tree filter shows the
     * removed certificates in the library again.
     */
    protected void onRemove() {
        IStructuredSelection selection = (IStructuredSelection) this.listViewerEnabled
                .getSelection();
        for (Iterator i = selection.iterator(); i.hasNext();) {
            IX509Certificate cert = (IX509Certificate) i.next();
            getListEnabled().remove(cert);
        }
        // The selection is cleared before the refresh because the removed certificates are no
        // longer in the viewer input.
        this.listViewerEnabled.setSelection(null);
        updateListViewer();
        triggerSelectionChanged();
    }

    /**
     * Stops listening to the provider while the page is hidden; pageVisible starts listening
     * again.
     */
    protected void pageInvisible() {
        disarm();
    }

    protected void pageVisible() {
        arm();
    }

    /**
     * The HashSet removes duplicates by equals and hashCode and discards the input order. The
     * result is then sorted by label with String.compareTo, and a null entry counts as the empty
     * string, so it comes first. Labels compare character by character, so for one subject serial
     * 10 sorts before serial 9 because '1' comes before '9'.
     */
    protected List<IX509Certificate> prepareCertificates(
            List<IX509Certificate> list) {
        ArrayList<IX509Certificate> result = new ArrayList<IX509Certificate>(
                new HashSet<IX509Certificate>(list));
        Collections.sort(result, new Comparator<IX509Certificate>() {

            @Override
            public int compare(IX509Certificate o1, IX509Certificate o2) {
                String one = o1 == null ? "" : getLabel(o1);
                String two = o2 == null ? "" : getLabel(o2);
                return one.compareTo(two);
            }
        });
        return result;
    }

    public void removeListener(ICertificateSelectionControlListener listener) {
        listeners.remove(listener);
    }

    public void setCertificateProvider(ICertificateProvider certificateProvider) {
        this.certificateProvider = certificateProvider;
        updateListViewer();
    }

    /**
     * Replaces the chosen list with a deduplicated, sorted copy of the given list and refreshes
     * the views without notifying listeners. createPageContentControl must have run first.
     */
    public void setEnabledCertificates(List<IX509Certificate> list) {
        getListEnabled().clear();
        getListEnabled().addAll(prepareCertificates(list));
        updateListViewer();
    }

    public void setWidthHintLeft(int widthHintLeft) {
        this.widthHintLeft = widthHintLeft;
    }

    public void setWidthHintRight(int widthHintRight) {
        this.widthHintRight = widthHintRight;
    }

    /**
     * Called after each add or remove in the UI so listeners can re-check the chosen list.
     */
    protected void triggerSelectionChanged() {
        for (ICertificateSelectionControlListener listener : listeners) {
            listener.selectionChanged();
        }
    }

    /**
     * Add is enabled by a non-empty tree selection, and remove by a non-empty list selection.
     */
    protected void updateButtons() {
        this.buttonAdd.setEnabled(!this.certificateBrowser.getSelection().isEmpty());
        this.buttonDel.setEnabled(!this.listViewerEnabled.getSelection().isEmpty());
    }

    /**
     * Central refresh after any change to the chosen list. The viewer is updated first, then the
     * tree so its filter sees the new list, then the buttons to match the current selections.
     */
    protected void updateListViewer() {
        this.basicSetEnabledCertificates(getListEnabled());
        this.certificateBrowser.updateTree();
        updateButtons();
    }

}
