/*
 * Lets a user edit a smartcard signer pool's certificate filter as a flat list, and cache card
 * PINs against that filter. The pool holds a single filter, and several filters are chained as
 * nested OR nodes. filterProvider flattens that tree for the list viewer and rebuilds it on insert
 * and remove, through createFilterList and removeFilter. New list entries come from onFilterCreate
 * and are refined in a certificate selector dialog by onFilterEdit. storePasswords runs a card
 * connection monitor behind a modal prompt, caches PINs for the pool's current filter and reports
 * each step as a message.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOrFactory;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorFactory;
import de.obvara.security.device.pool.smartcard.SmartcardSignerPool;
import de.obvara.security.device.smartcard.device.SmartcardDeviceTools;
import de.obvara.security.smartcard.card.CardConnectionMonitor;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateSelectorDialog;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SmartcardDigestSignerPoolCertificateFilterPage extends
        CommonPropertiesPage<SmartcardSignerPool> {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    private static final ILogger Log = PACKAGE.Log;

    private ObjectListViewer cFilterList;

    /**
     * The list viewer reads and writes the pool only through this handler. Repeated inserts build
     * a left-nested chain: with filter A, inserting B gives OR(A,B), then inserting C gives
     * OR(OR(A,B),C), and get returns [A, B, C]. update leaves the pool's filter untouched and only
     * returns newValue.
     */
    private final IRelationHandler<SmartcardSignerPool, IX509CertificateFilter> filterProvider = new RelationHandlerAdapter<SmartcardSignerPool, IX509CertificateFilter>() {

        public IX509CertificateFilter[] get(SmartcardSignerPool host) {
            List<IX509CertificateFilter> result = new ArrayList<IX509CertificateFilter>();
            IX509CertificateFilter filter = host.getCertificateFilter();
            createFilterList(result, filter);
            return result.toArray(new IX509CertificateFilter[result.size()]);
        }

        // With no filter yet, the new one becomes the pool's filter directly; otherwise the
        // existing filter becomes op1 and the new one op2 of a fresh OR node.
        public IX509CertificateFilter insert(SmartcardSignerPool host,
                IX509CertificateFilter newValue) {
            IX509CertificateFilter filter = host.getCertificateFilter();
            if (filter == null) {
                host.setCertificateFilter(newValue);
            } else {
                IFactory f = FactoryTools
                        .lookupFactory(X509CertificateFilterOrFactory.class);
                X509CertificateFilterOr all = new X509CertificateFilterOr(f);
                all.setOp1(filter);
                all.setOp2(newValue);
                host.setCertificateFilter(all);
            }
            return newValue;
        }

        // The tree rebuilt by removeFilter replaces the pool's filter, and removing the last entry
        // sets it to null.
        public IX509CertificateFilter remove(SmartcardSignerPool host,
                IX509CertificateFilter oldValue) {
            IX509CertificateFilter filter = host.getCertificateFilter();
            host.setCertificateFilter(removeFilter(filter, oldValue));
            return oldValue;
        }

        public IX509CertificateFilter update(SmartcardSignerPool host,
                IX509CertificateFilter oldValue, IX509CertificateFilter newValue) {
            return newValue;
        }
    };

    private Button cStorePasswords;

    public SmartcardDigestSignerPoolCertificateFilterPage() {
        super(Msg.getString(
                "SmartcardDigestSignerPoolCertificateFilterPage.title"));
    }

    /**
     * The pool is handed to the viewer, which re-reads its entries through filterProvider.get.
     */
    protected void basicUpdateView() {
        cFilterList.setValue(getObject());
    }

    public void createControl(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        setControl(area);
        GridLayout layout = new GridLayout(1, false);
        SWTTools.configureLayout(layout, false);
        area.setLayout(layout);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The viewer's create and edit hooks are routed to onFilterCreate and onFilterEdit, so new
        // entries start as preset selectors.
        cFilterList = new ObjectListViewer(area, SWT.NONE, 7) {
            @Override
            protected Object elementCreate() {
                return onFilterCreate();
            }

            @Override
            protected Object elementEdit(Object object, boolean isNew) {
                return onFilterEdit((IX509CertificateFilter) object, isNew);
            }
        };
        cFilterList.getControl().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        cFilterList.setRelationProvider(filterProvider);
        // The single column shows each filter's "label" property.
        cFilterList.addColumnText("Label", "label", 400, 0);

        cStorePasswords = new Button(area, SWT.PUSH);
        cStorePasswords.setText(Msg.getString(
                "SmartcardDigestSignerPoolCertificateFilterPage.storePasswords.label"));
        cStorePasswords.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                storePasswords();
            }
        });

        // storing PINs requires the PIN cache and no secure PIN entry
        if (SmartcardEnvironment.get().isEnablePinCache()
                && SmartcardEnvironment.get().isDisableSPE()) {
            cStorePasswords.setEnabled(true);
        } else {
            // Without the required settings, a wrapping label is added below the button to explain
            // the needed change, and the button stays disabled.
            GridLayoutTools.createWrappingLabel(area, SWT.NONE).setText(Msg
                    .getString("SmartcardDigestSignerPoolCertificateFilterPage.storePasswords.changeSettings"));
            cStorePasswords.setEnabled(false);
        }
    }

    /**
     * The tree is walked depth first, with op1 before op2, so entries keep their insertion order.
     * Null leaves are skipped, so a pool without a filter yields an empty list.
     */
    protected void createFilterList(List<IX509CertificateFilter> result,
            IX509CertificateFilter filter) {
        if (filter instanceof X509CertificateFilterOr) {
            createFilterList(result, ((X509CertificateFilterOr) filter).getOp1());
            createFilterList(result, ((X509CertificateFilterOr) filter).getOp2());
        } else {
            if (filter != null) {
                result.add(filter);
            }
        }
    }

    /**
     * The selector comes preset with the usage filter named "signature_with_nonrepudiation". It
     * joins the pool only once the viewer inserts it through filterProvider.
     */
    protected IX509CertificateFilter onFilterCreate() {
        IFactory f = FactoryTools
                .lookupFactory(X509CertificateSelectorFactory.class);
        X509CertificateSelector result = new X509CertificateSelector(f);
        CertificateUsageFilter filter = CertificateUsageFilter
                .createFromName("signature_with_nonrepudiation");
        result.setCertificateUsageFilter(filter);
        return result;
    }

    /**
     * Only selector filters can be edited; for any other type null is returned. The dialog works
     * on the selector itself. The value comes back when open returns 0 or when an existing entry
     * is edited, so null only results when a new entry's dialog returns anything else.
     */
    protected Object onFilterEdit(IX509CertificateFilter value, boolean create) {
        if (!(value instanceof X509CertificateSelector)) {
            return null;
        }
        X509CertificateSelector selector = (X509CertificateSelector) value;
        SmartcardCertificateSelectorDialog dialog = new SmartcardCertificateSelectorDialog(
                getShell());
        dialog.setSelector(selector);
        if ((dialog.open() == 0) || !create) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * The view's state is written into the model before the inherited commit runs.
     */
    @Override
    protected boolean pageCommit() {
        basicUpdateModel();
        return super.pageCommit();
    }

    /**
     * Nodes are matched by identity, not equals. An OR node whose one side becomes null collapses
     * to its other side, and surviving OR nodes are changed in place. For example, removing B from
     * OR(OR(A,B),C) turns the inner node into A and sets the outer node to OR(A,C). Removing the
     * root itself returns null.
     */
    protected IX509CertificateFilter removeFilter(
            IX509CertificateFilter filter, IX509CertificateFilter value) {
        if (filter == value) {
            return null;
        }
        if (filter instanceof X509CertificateFilterOr) {
            X509CertificateFilterOr or = (X509CertificateFilterOr) filter;
            IX509CertificateFilter op1 = or.getOp1();
            IX509CertificateFilter op2 = or.getOp2();
            IX509CertificateFilter new1 = removeFilter(op1, value);
            IX509CertificateFilter new2 = removeFilter(op2, value);
            if (new1 == null) {
                return new2;
            }
            if (new2 == null) {
                return new1;
            }
            or.setOp1(new1);
            or.setOp2(new2);
            return filter;
        }
        return filter;
    }

    /**
     * A cancellable, modal, non-blocking prompt asks for a card to be inserted. When the monitor
     * reports a card connection, cachePins runs against the pool's current filter, and the prompt
     * shows each progress notification as it arrives.
     */
    protected void storePasswords() {
        RequestConfirmation confirmation = new RequestConfirmation(null,
                RequestConfirmation.OPTIONS_CANCEL);
        IMessage title = MessageTools.createMessage("", "PIN hinterlegen");
        IMessage message = MessageTools.createMessage("",
                "Legen Sie bitte eine Smartcard ein!");
        confirmation.setTitle(title);
        confirmation.setMessage(message);
        confirmation.setSeverity(10);
        confirmation.setModal(true);
        confirmation.setBlock(false);
        // The keys are the notification types that cachePins reports. A type without an entry
        // neither changes the prompt nor appears in the summary.
        Map<String, IMessage> messages = new HashMap<>();
        messages.put("DeviceNotFound",
                MessageTools.createMessage("", "Fehler beim Lesen der Smartcard"));
        messages.put("DeviceFound",
                MessageTools.createMessage("", "Lese Smartcard..."));
        messages.put("Authenticate",
                MessageTools.createMessage("", "Authentisiere..."));
        messages.put("AuthenticationSuccess",
                MessageTools.createMessage("", "Authentisierung erfolgreich"));
        messages.put("AuthenticationFailed",
                MessageTools.createMessage("", "Authentisierung gescheitert"));
        messages.put("NoPrincipals",
                MessageTools.createMessage("", "Keine geeigneten Identit\u00e4ten gefunden"));
        messages.put("Ready",
                MessageTools.createMessage("", "Smartcard bearbeitet"));
        messages.put("Failed",
                MessageTools.createMessage("", "Fehler beim Lesen der Smartcard"));

        CardConnectionMonitor monitor = new CardConnectionMonitor(
                CardSystem.get());

        // The monitor is stopped however the prompt ends, whether it is confirmed, cancelled or
        // fails.
        confirmation.addTaskCallback(new TaskCallbackAdapter() {
            @Override
            public void onFinally() {
                monitor.stop();
            }
        });

        // Each connected card is handled independently; the connection is closed after its PINs
        // are processed.
        monitor.addCardConnectionListener(new ITaskCallback<ICardConnection>() {
            @Override
            public void failed(TaskFailed event) {
            }

            @Override
            public void finished(ICardConnection result) {
                // Collects every message shown during this card's run, one per line, for the
                // summary acknowledgement.
                StringBuilder messageString = new StringBuilder();
                try {
                    SmartcardDeviceTools.cachePins(result,
                            getObject().getCertificateFilter(),
                            notify -> {
                                SmartcardDeviceTools.Notification notification = (SmartcardDeviceTools.Notification) notify;
                                IMessage notificationMessage = messages
                                        .get(notification.getType());
                                if (notificationMessage != null) {
                                    confirmation.setMessage(
                                            notificationMessage);
                                    messageString.append(
                                            notificationMessage.getString());
                                    messageString.append("\n");
                                }
                            });
                } finally {
                    // This runs even when cachePins throws, so the summary is still shown, the
                    // prompt goes back to asking for a card and the connection is closed. Any
                    // exception still leaves finished afterwards.
                    IMessage management = MessageTools.createMessage("",
                            messageString.toString());
                    RequestConfirmation.requestAcknowledge(null, title,
                            management, 10);
                    confirmation.setMessage(message);
                    try {
                        result.close(0);
                    } catch (CardException e) {
                        // ignore
                    }
                }
            }
        });

        // The monitor is started before the prompt is entered.
        monitor.start();
        confirmation.enter();
    }

}
