package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A selection component to choose one of the certificates beeing provided by a
 * certificate provider. A certificate filter may be set to limit the
 * certificate choice to certain values.
 * <p>
 * 
 */
public class CertificateSelector extends Viewer<IX509Certificate> {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The UI list component
	 */
	private SingleSelectListComposite cCertificates;

	/**
	 * The filter defining the allowed certificates
	 */
	private IX509CertificateFilter certificateFilter;

	/**
	 * The provider for the allowed certificates
	 */
	private ICertificateProvider certificateProvider;

	/**
	 * Overwrites {AbstractViewer#getEmptyListMessage} controlling the info
	 * beeing displayed if no certificate can be selected.
	 */
	private String emptyListMessage;

	/**
	 * @param parent
	 * @param style
	 * @param certificateProvider
	 */
	public CertificateSelector(Composite parent, int style,
			ICertificateProvider certificateProvider) {
		super(parent, style, certificateProvider);
	}

	/**
	 * @param parent
	 * @param style
	 * @param configuration
	 */
	protected CertificateSelector(Composite parent, int style,
			Object... configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// The prior value is read before the list data is replaced so the selection can be
		// restored afterwards.
		cCertificates.setEmptyListMessage(getEmptyListMessage());
		Object value = basicGetValue();
		cCertificates.setListData(getListElements());
		if (value == null) {
			cCertificates.selectFirst();
		} else {
			cCertificates.selectObject(value);
			// Falls back to the first entry when the previous certificate is no longer in the
			// list; an empty list leaves nothing selected.
			if (cCertificates.getSelection() == null) {
				cCertificates.selectFirst();
			}
		}
		// Focuses the list after each update so the keyboard works on it right away.
		cCertificates.setFocus();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		cCertificates = new SingleSelectListComposite(parent, SWT.NONE);
		cCertificates.setListElementFactory(new IListElementFactory() {

			@Override
			public Control createControl(Composite parent, Object data) {
				// Every provided certificate is cast to a public key certificate; another
				// certificate type here would throw ClassCastException.
				IX509PublicKeyCertificate cdata = (IX509PublicKeyCertificate) data;
				return new PublicKeyCertificateListElementComposite(
						parent, SWT.NONE, cdata);
			}

		});
		cCertificates.setEmptyListMessage(getEmptyListMessage());
		cCertificates.setComparator(new Comparator<IX509Certificate>() {
			@Override
			public int compare(IX509Certificate cert1, IX509Certificate cert2) {
				// Sorts case-insensitively by subject label, so equal labels compare as 0 and
				// their relative order depends on the list.
				return CertificateTools.getSubjectLabel(cert1).compareToIgnoreCase(
						CertificateTools.getSubjectLabel(cert2));
			}
		});
		cCertificates.addSelectionListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				onSelected(event);
			}
		});
		cCertificates.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				onOpen(event);
			}
		});
		return cCertificates;
	}

	/**
	 * The filter beeing used to determine the choice list.
	 * 
	 * @return The certificateFilter to use.
	 */
	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	/**
	 * The source for the valid certificates.
	 * 
	 * @return The current certificate provider.
	 */
	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	/**
	 * The string to display if {AbstractViewer#getListElements} returns no
	 * value.
	 * 
	 * @return The currently configured message.
	 */
	public String getEmptyListMessage() {
		return emptyListMessage;
	}

	protected List<IX509Certificate> getListElements() {
		// Asks the provider afresh on each call using the current filter, so a changed filter
		// takes effect on the next update.
		return ListTools.toList(getCertificateProvider().lookupCertificates(
				getCertificateFilter()));
	}

	@Override
	protected void initMemberVariables(Object... configuration) {
		super.initMemberVariables(configuration);
		// Defaults to the unique-certificate filter and an empty placeholder message.
		certificateFilter = AllCertificateFilter.UNIQUE;
		// This default provider is always replaced by the first configuration entry, which must
		// exist and be a certificate provider or null.
		certificateProvider = IdCertificateProvider.get();
		emptyListMessage = "";
		this.certificateProvider = (ICertificateProvider) configuration[0];
	}

	/**
	 * Called on a double click in the selection list. The event will be a
	 * SelectEvent. The current viewer value is the selected certificate.
	 * 
	 * @param e
	 */
	protected void onOpen(Event e) {
	}

	/**
	 * Called after selecting an item in the list. The event will be a
	 * SelectEvent.
	 * 
	 * @param e
	 */
	protected void onSelected(Event e) {
		// Selection updates the value directly; the cast assumes the list only holds certificates.
		basicSetValue((IX509Certificate) ((SelectEvent) e).getSelectedElementData());
	}

	/**
	 * Reload all certificates from the configured provider.
	 */
	public void refresh() {
		// Reloads from the provider and reapplies the selection.
		updateView();
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setEmptyListMessage(String emptyListMessage) {
		this.emptyListMessage = emptyListMessage;
	}

}
