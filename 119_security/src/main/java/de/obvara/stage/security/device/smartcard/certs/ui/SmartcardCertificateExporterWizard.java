/*
 * A wizard that first lets the user pick one certificate from a smartcard and then runs a nested
 * certificate export wizard. basicStart adds a single-select CertificateImporterPage, then the
 * export wizard. When that page commits, the export wizard is removed and created again from a
 * fresh copy of the args, so it sees the selection just stored. On finish the export wizard's args
 * are merged back into this wizard's args before the superclass finish.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.certificate.export.ExportCertificateWizard;
import com.rentatix.security.certificate.export.ExportCertificateWizardFactory;

import de.obvara.security.smartcard.certificate.SmartcardAllCertificateProvider;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class SmartcardCertificateExporterWizard extends CommonWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	private CertificateImporterPage certificatePage;

	private ExportCertificateWizard exporterWizard;

	public SmartcardCertificateExporterWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
		setDefaultImageName("icons/certificate");
	}

	protected void addExporterWizard() {
		// The copy keeps the nested wizard's changes apart from this wizard's args; it also gets
		// an all-certificates smartcard provider under certificateStore.
		IArgs copy = getArgs().copy();
		copy.put("certificateStore", new SmartcardAllCertificateProvider());
		try {
			exporterWizard = (ExportCertificateWizard) WizardTools
					.createWizard(
							ExportCertificateWizardFactory.ID,
							copy);
		} catch (ObjectCreationException e) {
			// Creation failures of either kind are rethrown unchecked as TunnelingException.
			throw new TunnelingException(e);
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
		addWizard(exporterWizard);
	}

	@Override
	protected boolean basicPerformFinish() {
		IArgs exporterResult = exporterWizard.getArgs().copy();
		ArgTools.putAll(getArgs(), exporterResult);
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		certificatePage = new CertificateImporterPage() {
			@Override
			protected boolean pageCommit() {
				// The selection must be in the args before addExporterWizard copies them, so the
				// commit runs before the export wizard is rebuilt.
				super.pageCommit();
				removeExporterWizard();
				addExporterWizard();
				return super.pageCommit();
			}
		};
		certificatePage.setTitle(Msg
				.getString(
						"SmartcardCertificateExporterWizard.CertificatePage.Title", new Object[] {})); //$NON-NLS-1$
		certificatePage.setMultiSelect(false);
		addPage(certificatePage);
		addExporterWizard();
	}

	protected void removeExporterWizard() {
		if (exporterWizard != null) {
			removeWizard(exporterWizard);
			exporterWizard = null;
		}
	}
}
