/*
 * A preferences page where the user keeps a set of named LDAP server addresses and sets three
 * download check boxes, all backed by the shared X509DownloadEnvironment. createControl builds a
 * list with Add, Edit and Remove buttons and the check boxes, then initializeValues loads the
 * entry map and the flags from the environment. Add, edit and delete change that map and rebuild
 * the list from its keys. Because the list shows only names, each action maps the selected name
 * back to its address. pageCommit writes the map and flags into the environment and stores its
 * preferences, and pageApply then reloads the page from the environment.
 */
package com.rentatix.security.x509download;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.ldap.LDAPAddress;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class LDAPServerPreferences extends CommonPreferencesPage {

    public static final String NAME = LDAPServerPreferences.class.getName();
    private static final IMessageBundle Msg = PACKAGE.Messages;

    private Button addButton;
    private Button deleteButton;
    private Button editButton;
    private Button downloadCertificatesButton;
    private Button downloadCRLsButton;
    private Button addToCertificateStoreButton;

    private ListViewer elementList;
    /**
     * Maps each name shown in the list to its address. Keys are unique, so putting an existing
     * name replaces that entry.
     */
    private Map<String, LDAPAddress> entries;

    private Composite composite;

    public LDAPServerPreferences() {
        this(Msg.getString("LDAPServerPreferences.title"));
    }

    public LDAPServerPreferences(String title) {
        super(title);
    }

    @Override
    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        // Two columns: the list fills the first one and the buttons stack in the second.
        GridLayout layout = new GridLayout(2, false);
        SWTTools.configureLayout(layout, false);
        composite.setLayout(layout);
        // create list component
        List widget = new List(composite, SWT.SINGLE | SWT.BORDER
                | SWT.V_SCROLL);
        // The vertical span of 3 lets the list run beside all three buttons, which take one row
        // each in the second column.
        widget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
        elementList = new ListViewer(widget);
        elementList.setContentProvider(new ArrayContentProvider());
        elementList.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent aEvent) {
                updateOnSelectionChanged();
            }
        });
        widget.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                elementEdit();
            }
        });
        widget.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent aEvent) {
                if (SWT.DEL == aEvent.character) {
                    elementDelete();
                    // Clearing doit stops any further default handling of the Delete key.
                    aEvent.doit = false;
                }
            }
        });
        widget.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent aEvent) {
                // Return in the list opens the editor. Setting doit to false keeps the traversal
                // from happening, such as activating a default button.
                if (SWT.TRAVERSE_RETURN == aEvent.detail) {
                    elementEdit();
                    aEvent.doit = false;
                }
            }
        });
        addButton = new Button(composite, SWT.NONE);
        addButton.setText(Msg.getString("LDAPServerPreferences.labelAdd"));
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent aEvent) {
                elementAdd();
            }
        });
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        editButton = new Button(composite, SWT.NONE);
        editButton.setText(Msg.getString("LDAPServerPreferences.labelEdit"));
        editButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent aEvent) {
                elementEdit();
            }
        });
        editButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        deleteButton = new Button(composite, SWT.NONE);
        deleteButton.setText(Msg.getString("LDAPServerPreferences.labelRemove"));
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent aEvent) {
                elementDelete();
            }
        });
        deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        
        // A one-column strip spanning both columns of the outer grid, so the check boxes sit below
        // the list and buttons.
        Composite downloadSettings = new Composite(composite, SWT.NONE);
        GridLayout layout2 = new GridLayout(1, false);
        SWTTools.configureLayout(layout2, false);
        downloadSettings.setLayout(layout2);
        GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
        gridData.horizontalSpan = 2;
        downloadSettings.setLayoutData(gridData);
        
        downloadCertificatesButton = new Button(downloadSettings, SWT.CHECK);
        downloadCertificatesButton.setText(Msg.getString("LDAPServerPreferences.labelDownloadCertificates"));
        
        addToCertificateStoreButton = new Button(downloadSettings, SWT.CHECK);
        addToCertificateStoreButton.setText(Msg.getString("LDAPServerPreferences.labelAddToCertificateStore"));
        
        // Storing certificates only applies while downloading them. Unchecking download clears and
        // disables the store box, the same rule initializeValues applies.
        downloadCertificatesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (downloadCertificatesButton.getSelection()) {
                    addToCertificateStoreButton.setEnabled(true);
                } else {
                    addToCertificateStoreButton.setSelection(false);
                    addToCertificateStoreButton.setEnabled(false);
                }
            }
        });
        
        downloadCRLsButton = new Button(downloadSettings, SWT.CHECK);
        downloadCRLsButton.setText(Msg.getString("LDAPServerPreferences.labelDownloadCRLs"));
        

        // Runs last because it sets the state of the check boxes and the list, which must already
        // exist.
        initializeValues();
    }

    /**
     * Opens the address dialog and returns true only on OK. names is a one-element array that
     * callers read afterwards at names[0] as the chosen name; the dialog gets address itself, not
     * a copy.
     */
    protected boolean editAddress(LDAPAddress address, String[] names) {
        LDAPAddressDialog dialog = new LDAPAddressDialog(getShell(),
                Msg.getString("LDAPServerPreferences.titleEditor"), names,
                address);
        return dialog.open() == Window.OK;
    }

    protected void elementAdd() {
        // Starts with an empty name, since a new entry has none yet.
        String[] names = { "" };
        LDAPAddress servername = new LDAPAddress();
        if (!editAddress(servername, names)) {
            return;
        }
        // If the chosen name already exists, that entry is overwritten, so the map never holds two
        // entries with one name.
        entries.put(names[0], servername);
        updateList();
        // Selects the new entry by its name, which works because the list elements are the map
        // keys.
        elementList.setSelection(new StructuredSelection(names));
        updateButtons();
    }

    protected void elementDelete() {
        IStructuredSelection selection = (IStructuredSelection) elementList
                .getSelection();
        if (selection.isEmpty()) {
            return;
        }
        // The list widget is SWT.SINGLE, so the first element is the whole selection.
        String name = (String) selection.getFirstElement();
        entries.remove(name);
        updateList();
        updateButtons();
    }

    protected void elementEdit() {
        IStructuredSelection selection = (IStructuredSelection) elementList
                .getSelection();
        if (selection.isEmpty()) {
            return;
        }
        String[] names = { (String) selection.getFirstElement() };
        String oldName = names[0];
        // The dialog edits a copy, as the entries share their address objects with the server
        // list: an edit reaches the list only by commit.
        LDAPAddress address = (LDAPAddress) entries.get(oldName).clone();
        if (!editAddress(address, names)) {
            return;
        }
        // Remove comes before put so a rename drops the old key. If the name is unchanged, for
        // example "ldap1" stays "ldap1", the put adds it back; the reverse order would delete the
        // edited entry.
        entries.remove(oldName);
        entries.put(names[0], address);
        updateList();
        updateButtons();
    }

    protected LDAPServerList getList() {
        return X509DownloadEnvironment.get().getLDAPServerList();
    }

    @Override
    protected IPreferencesSupport getPreferencesSupport() {
        return X509DownloadEnvironment.get();
    }

    protected void initializeValues() {
        // Takes the map the environment's server list returns. Later edits go into this map until
        // pageCommit hands it back with setEntries.
        entries = getList().getEntries();
        downloadCertificatesButton.setSelection(X509DownloadEnvironment.get().isDownloadCertificates());
        // The stored store-flag is loaded only while download is on. Otherwise the box is shown
        // cleared and disabled, whatever the environment holds.
        if (downloadCertificatesButton.getSelection()) {
            addToCertificateStoreButton.setEnabled(true);
            addToCertificateStoreButton.setSelection(X509DownloadEnvironment.get().isStoreDownloadedCertificates());
        } else {
            addToCertificateStoreButton.setSelection(false);
            addToCertificateStoreButton.setEnabled(false);
        }
        downloadCRLsButton.setSelection(X509DownloadEnvironment.get().isDownloadCRLs());
        updateList();
        updateButtons();
    }

    @Override
    protected boolean pageApply() {
        // Reloads every widget from the environment after the superclass applies, and reports
        // success whatever the superclass step did.
        super.pageApply();
        initializeValues();
        return true;
    }

    @Override
    protected boolean pageCommit() {
        // Values go into the environment and its preferences before super.pageCommit, which
        // restores the environment from the preferences.
        getList().setEntries(entries);
        X509DownloadEnvironment.get().setDownloadCertificates(downloadCertificatesButton.getSelection());
        // This is always false when download is unchecked, because the store box is cleared
        // whenever download is turned off.
        X509DownloadEnvironment.get().setStoreDownloadedCertificates(addToCertificateStoreButton.getSelection());
        X509DownloadEnvironment.get().setDownloadCRLs(downloadCRLsButton.getSelection());
        X509DownloadEnvironment.get().preferencesStore();
        return super.pageCommit();
    }

    protected void updateButtons() {
        // Add is always available; Edit and Remove need a selected entry.
        if (((IStructuredSelection) elementList.getSelection()).isEmpty()) {
            addButton.setEnabled(true);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }
    }

    protected void updateList() {
        // Feeds a fresh list of the keys to the viewer, so entries appear in the map's iteration
        // order.
        elementList.setInput(new ArrayList<String>(entries.keySet()));
    }

    /**
     * Only refreshes the buttons, so their enabled state follows the selection.
     */
    protected void updateOnSelectionChanged() {
        updateButtons();
    }
}
