/*
 * Manages one certificate store dialog and its listener notifications, and routes lookups, imports
 * and deletions to the certificate store environment. open() does nothing while a dialog with a
 * live shell exists; otherwise it notifies dialogWillOpen listeners, opens the dialog, then
 * notifies dialogOpened listeners. When the dialog reports closing through onDialogClosed, the
 * reference is cleared, the environment is saved and dialogClosed listeners are told. Deletion
 * asks the user first and saves only after disposing the node; import runs the importer wizard
 * with the certificate preset as its input.
 */
package com.rentatix.security.certstore;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.certstore.certs.CertificateImporterWizardFactory;
import com.rentatix.security.certstore.certs.entity.SimpleCertificateImporterFactory;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default CertificateStore implementation for GUI access.
 */

public class DefaultCertificateStore implements ICertificateStore,
		IAttributeSupport {

	private final static IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Null when no dialog has been opened or after basicClosed; checkDialogOpen also treats a
	 * disposed shell as closed.
	 */
	private CertificateStoreDialog dialog;
	/**
	 * The trigger methods iterate over a copy of this list, so a listener may add or remove
	 * listeners while being notified.
	 */
	private final List<ICertificateStoreListener> listeners = new ArrayList<ICertificateStoreListener>();
	private AttributeMap attributes = new AttributeMap();

	@Override
	public void addListener(ICertificateStoreListener listener) {
		listeners.add(listener);
	}

	/**
	 * The reference is cleared before saving, so checkDialogOpen already reports closed while the
	 * save runs.
	 */
	protected void basicClosed() {
		dialog = null;
		save();
	}

	protected void basicOpen() {
		dialog = CertificateStoreDialog.open(this);
	}

	/**
	 * True only if the reference, its shell and an undisposed shell all exist, so a dialog whose
	 * shell was disposed counts as closed even before the reference is cleared.
	 */
	protected boolean checkDialogOpen() {
		if ((dialog != null) && (dialog.getShell() != null)
				&& (!dialog.getShell().isDisposed())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteEntry(ICertificateNode node) {
		IMessage messageShort = Msg.getMessage(
				"CertificateStoreDialog.TitleQuestionDelete");
		IMessage message = Msg.getMessage(
				"CertificateStoreDialog.QuestionDelete");
		// No is the default option, and any answer other than an explicit Yes returns false and
		// leaves both the node and the storage untouched.
		int result = RequestConfirmation.requestYesNo(
				ApplicationTools.getApplicationWindow(), messageShort,
				message, RequestConfirmation.OPTION_NO);
		if (result != RequestConfirmation.OPTION_YES) {
			return false;
		}
		node.dispose();
		save();
		return true;
	}

	@Override
	public ICertificateNode findEntry(IX509Certificate cert, boolean strict) {
		// match mode passed on to the node lookup
		int mode;
		// Strict lookup passes mode 2 and non-strict passes 14; the value goes unchanged to
		// CertificateStoreUtil.findNode over the library.
		if (strict) {
			mode = 2;
		} else {
			mode = 14;
		}
		return CertificateStoreUtil.findNode(getLibrary(), cert, mode);
	}

	@Override
	public ICertificateNode findEntry(String alias) {
		// Alias lookup searches the environment's custom library, not the certificate library that
		// getLibrary and the other lookups use.
		return CertificateStoreEnvironment.get().getCustomLibrary().get(alias);

	}

	@Override
	public ICertificateNode findEntryId(String id) {
		return CertificateStoreUtil.findNode(getLibrary(), id);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public IMutableCertificateContainerNode getLibrary() {
		return CertificateStoreEnvironment.get().getCertificateLibrary();
	}

	@Override
	public ICertificateNode importCertificate(IX509Certificate certificate)
			throws Exception {
		// The wizard arguments carry the subject label as node name, a flag to skip device
		// selection, and a "device" spec built from the simple importer factory holding the
		// certificate.
		Args args = Args.create();
		args.put("nodeName",
				CertificateTools.getSubjectLabel(certificate));
		args.put("skipDeviceSelection", true);

		// just provide the certificate to import as the only input value
		InstanceSpec spec = InstanceSpec.createFromFactory(Object.class,
				SimpleCertificateImporterFactory.ID, Args.create());
		spec.getArgs().put("certificate",
				certificate);
		InstanceSpec.put(args, "device",
				spec);
		try {
			@SuppressWarnings("unchecked")
			List<ICertificateNode> l = (List<ICertificateNode>) WizardTools
					.processWizardFactoryId(
							CertificateImporterWizardFactory.ID, args);
			// Null or empty wizard results give null; otherwise only the first created node is
			// returned.
			if ((l == null) || l.isEmpty()) {
				return null;
			}
			return l.get(0);
		} catch (FunctorCancelledException e) {
			// thrown if certificate was outright refused
			return null;
		} catch (FunctorException e) {
			// Other functor failures are logged and also turned into null, so callers see the same
			// result as a refusal; only non-functor exceptions reach the caller.
			PACKAGE.Log.log(Level.SEVERE, "error importing certificates", e);
			// ignore this
			return null;
		}
	}

	/**
	 * State is cleared and saved before listeners hear of the close, so they observe a closed,
	 * saved store.
	 */
	protected void onDialogClosed() {
		basicClosed();
		triggerDialogClosed();
	}

	@Override
	public void open() {
		// An already open dialog makes this call a no-op with no listener notified.
		if (checkDialogOpen()) {
			// this is a singleton for now. - don't open if it's already open
			return;
		}
		triggerDialogWillOpen();
		basicOpen();
		triggerDialogOpened();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public void removeListener(ICertificateStoreListener listener) {
		listeners.remove(listener);
	}

	protected void save() {
		CertificateStoreEnvironment.get().save();
	}

	/**
	 * Does nothing unless the dialog is open, as does selectEntry.
	 */
	public void select(IX509Certificate cert) {
		if (!checkDialogOpen()) {
			return;
		}
		dialog.selectCertificate(cert);
	}

	@Override
	public void selectEntry(ICertificateNode node) {
		if (!checkDialogOpen()) {
			// TODO show error
			return;
		}
		dialog.selectNode(node);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * Notifies every listener and always returns true; unlike the opening triggers it checks no
	 * veto.
	 */
	protected boolean triggerDialogClosed() {
		StoppedEvent evt = new StoppedEvent(this);
		for (Iterator<ICertificateStoreListener> i = new ArrayList<ICertificateStoreListener>(
				listeners).iterator(); i.hasNext();) {
			ICertificateStoreListener listener = i.next();
			listener.dialogClosed(evt);
		}
		return true;
	}

	/**
	 * Stops at the first listener that vetoes: with three listeners and a veto from the second,
	 * the third is skipped and false is returned.
	 */
	protected boolean triggerDialogOpened() {
		StartedEvent evt = new StartedEvent(this);
		for (Iterator<ICertificateStoreListener> i = new ArrayList<ICertificateStoreListener>(
				listeners).iterator(); i.hasNext();) {
			ICertificateStoreListener listener = i.next();
			listener.dialogOpened(evt);
			if (evt.isVetoed()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same veto rule as triggerDialogOpened, but calls dialogWillOpen on each listener.
	 */
	protected boolean triggerDialogWillOpen() {
		StartedEvent evt = new StartedEvent(this);
		for (Iterator<ICertificateStoreListener> i = new ArrayList<ICertificateStoreListener>(
				listeners).iterator(); i.hasNext();) {
			ICertificateStoreListener listener = i.next();
			listener.dialogWillOpen(evt);
			if (evt.isVetoed()) {
				return false;
			}
		}
		return true;
	}

}
