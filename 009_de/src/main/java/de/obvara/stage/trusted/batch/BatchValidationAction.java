/*
 * Batch step that validates the signatures of each file target and records the outcome on the
 * target. begin stores two script template paths and takes the run arguments. Unless the toolkit
 * is silent, it lets the user edit those arguments in a dialog and returns false if the dialog is
 * not confirmed. visit loads each file and runs the document validator at full force. It then
 * attaches a script-generated report text, optionally renders and saves a PDF or HTML report, and
 * finally maps the validation result to a target state. The report helpers read the args field
 * that begin sets.
 */
package de.obvara.stage.trusted.batch;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.report.base.DocumentReportCreatorFactory;
import com.rentatix.report.common.HTMLReportRendererFactory;
import com.rentatix.report.common.PDFReportRendererFactory;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.batch.kernel.BatchAction;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileTarget;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchTargetState;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.stage.report.model.Report;
import de.obvara.tools.codeexit.CodeExitTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * The {@link BatchValidationAction} implements the validation of electronic
 * signatures.
 * <p>
 * The core of the validation is performed by the document validator.<br>
 * Further steps (report creation) depend on the user setting.
 * <p>
 * The targets are marked as follows:
 * <li>Valid: OK, or OK with warning if the validation produced warnings</li>
 * <li>Invalid: ERROR</li>
 * <li>Not signed, undefined or unknown validation result: UNKNOWN</li>
 ***/
public class BatchValidationAction extends BatchAction {

	/**
	 * Keys in the run arguments read by isAppendReport, isCreateReport and getReportFormat. Both
	 * flags default to false when absent.
	 */
	public static final String ARG_APPEND_REPORT = "appendReport";

	public static final String ARG_CREATE_REPORT = "createReport";

	public static final String ARG_REPORT_FORMAT = "reportFormat";

	public static final String ARG_SHOW_UI = "showUI";

	private static final IMessageBundle Msg = PACKAGE.Messages; //$USE-PACKAGE-MESSAGES$

	/**
	 * Key under which visit attaches the script-generated report text to each target.
	 */
	public static final String TARGET_ATTR_REPORT_DATA = "reportData"; //$NON-NLS-1$

	/**
	 * Run arguments taken in begin and replaced by the dialog result when the user confirms.
	 * createReport copies them as the base for report arguments.
	 */
	private IArgs args;

	public BatchValidationAction(IBatchActionFactory factory) {
		super(factory);
	}

	public boolean begin(BatchRun run) throws BatchException {
		// Both template paths are resolved against the factory base directory and stored before
		// any early return. They are therefore set even in silent mode or when the dialog is
		// cancelled.
		run.setAttribute("runTemplate", FileTools //$NON-NLS-1$
				.resolvePath(getFactory().getBaseDir(),
						"scripts/run_template_validation.jst").getAbsolutePath()); //$NON-NLS-1$
		run.setAttribute("targetTemplate", FileTools //$NON-NLS-1$
				.resolvePath(getFactory().getBaseDir(),
						"scripts/target_template_validation.jst").getAbsolutePath()); //$NON-NLS-1$
		args = run.getArgs();
		// In silent mode the run arguments are used unchanged and no dialog is shown.
		if (Toolkit.get().isSilent()) {
			return true;
		}
		// One-element arrays let the runnable hand the dialog result and edited arguments back
		// out. They are read below, after invokeNow returns.
		final int[] result = new int[1];
		final IArgs[] argsArray = new IArgs[1];
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				IComponent rootComponent = ApplicationTools
						.getApplicationWindow().getComponent();
				// Without an application window component the dialog opens with a null parent
				// shell.
				Shell parentShell = null;
				if (rootComponent != null) {
					parentShell = SWTStageTools.getShell(rootComponent);
				}
				BatchValidationDialog dialog = new BatchValidationDialog(
						parentShell, args);
				result[0] = dialog.open();
				argsArray[0] = dialog.getResult();
			}
		});
		// Any result other than OK, for example cancel, returns false and keeps the unedited
		// arguments.
		if (result[0] != Window.OK) {
			return false;
		}
		args = argsArray[0];
		return true;
	}

	protected IDocument createReport(IVSSignedDocument validatedDocument,
			boolean append, EnumReportFormat reportFormat)
			throws FunctorException {
		// Works on a copy, so the per-document entries added here never reach the shared args. An
		// explicit renderer argument wins. Otherwise PDF selects the PDF renderer and passes the
		// append flag, HTML selects the HTML renderer, and any other format leaves the renderer
		// unset.
		IArgs reportArgs = args.copy();
		reportArgs.put("document", validatedDocument.getSignedDocument() //$NON-NLS-1$
				.getDocument());
		// the renderers take the report model of the validated document
		try {
			// A failing Report construction is rethrown as FunctorException, so callers handle a
			// single exception type.
			reportArgs.put("model", new Report(validatedDocument)); //$NON-NLS-1$
		} catch (Exception e) {
			throw new FunctorException(e);
		}
		if (!reportArgs.isDefined("renderer")) { //$NON-NLS-1$
			if (reportFormat == EnumReportFormat.PDF) {
				reportArgs.put("renderer", PDFReportRendererFactory.ID); //$NON-NLS-1$
				reportArgs.put("append", append); //$NON-NLS-1$
			} else if (reportFormat == EnumReportFormat.HTML) {
				reportArgs.put("renderer", HTMLReportRendererFactory.ID); //$NON-NLS-1$
			}
		}
		return (IDocument) FunctorTools.perform(
				DocumentReportCreatorFactory.ID, reportArgs);
	}

	protected String createReportData(IVSSignedDocument validatedDocument)
			throws FunctorException {
		// This local args hides the field, so the script receives only the validated document as
		// model. The script is taken from the base directory of a separately registered
		// instrument.
		IArgs args = Args.create();
		args.put("model", validatedDocument); //$NON-NLS-1$
		File baseDir = InstrumentTools.lookupInstrument(
				InstrumentRegistry.get(),
				"de.obvara.stage.signlive.ReportPDFSignatureValidation").getBaseDir(); //$NON-NLS-1$
		File script = new File(baseDir,
				"scripts/reportSignatures.jst"); //$NON-NLS-1$
		return (String) CodeExitTools.perform("Script", script //$NON-NLS-1$
				.getAbsolutePath(), null, args);
	}

	/**
	 * Set the target's state based on the signed document.
	 * 
	 * @param target
	 *            The batch target's environment for the signed document
	 * @param validatedDocument
	 *            The validated document
	 */
	protected void determineTargetState(IBatchTarget target,
			IVSSignedDocument validatedDocument) {
		// Checks run in order: null, valid, undefined or unknown, then error. A valid document
		// drops to OK_WARNING when its state node reports a warning, so a warning never yields
		// plain OK.
		if (validatedDocument == null) {
			target.setState(BatchTargetState.UNKNOWN);
			target
					.setReason(Msg.getString(
							"BatchValidationAction.ReasonNotSigned", new Object[] {})); //$NON-NLS-1$);
		} else if (validatedDocument.isValid()) {
			if (StateNodeTools.createNode(validatedDocument).isWarning()) {
				target.setState(BatchTargetState.OK_WARNING);
				target
						.setReason(Msg.getString(
								"BatchValidationAction.ReasonValidWarning", new Object[] {})); //$NON-NLS-1$);
			} else {
				target.setState(BatchTargetState.OK);
				target
						.setReason(Msg.getString(
								"BatchValidationAction.ReasonValid", new Object[] {})); //$NON-NLS-1$);
			}
		} else if (validatedDocument.isUndefined()
				|| validatedDocument.isUnknown()) {
			target.setState(BatchTargetState.UNKNOWN);
			target
					.setReason(Msg.getString(
							"BatchValidationAction.ReasonUnknown", new Object[] {})); //$NON-NLS-1$);
		} else {
			target.setState(BatchTargetState.ERROR);
			target
					.setReason(Msg.getString(
							"BatchValidationAction.ReasonInvalid", new Object[] {})); //$NON-NLS-1$);
		}
	}

	public String getLabel() {
		return Msg.getString("BatchValidationAction.Label", new Object[] {}); //$NON-NLS-1$
	}

	protected EnumReportFormat getReportFormat() {
		// Reads the format as an EnumReportFormat item from the args set by begin.
		return (EnumReportFormat) ArgTools.getEnumItem(args, EnumReportFormat.META,
				ARG_REPORT_FORMAT);
	}

	protected boolean isAppendReport() {
		return ArgTools.getBool(args, ARG_APPEND_REPORT, false);
	}

	protected boolean isCreateReport() {
		return ArgTools.getBool(args, ARG_CREATE_REPORT, false);
	}

	protected IDocument load(ILocator locator) throws IOException {
		// The document type comes from the locator's extension, or a default. A null type, an
		// IOException while loading, or any other exception all surface as IOException, which
		// visit turns into one reason text.
		IDocumentType documentType = DocumentTools
				.getDocumentTypeForExtensionOrDefault(locator.getType());
		if (documentType == null) {
			throw new IOException("unknown document type for '" //$NON-NLS-1$
					+ locator.getFullName() + "'"); //$NON-NLS-1$
		}
		try {
			return documentType.createFromLocator(locator, Args.create());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("error loading document", e); //$NON-NLS-1$
		}
	}

	protected void save(IDocument document, ILocator locator)
			throws FunctorException {
		IArgs saveArgs = Args.create();
		saveArgs.put("document", document); //$NON-NLS-1$
		saveArgs.put("locator", locator); //$NON-NLS-1$
		// visit passes a null locator when the report was appended to the source document.
		saveArgs.put("locatorRecentContext", null); //$NON-NLS-1$
		FunctorTools
				.perform(
						"com.rentatix.application.document.processor.DocumentSaverFactory", //$NON-NLS-1$
						saveArgs);
	}

	@Override
	public boolean visit(BatchRun run, IBatchTarget target)
			throws BatchException {
		super.visit(run, target);
		ILocator locator = target.getLocator();
		// Directories and targets without a locator are marked OK and skipped without validation.
		if (locator == null || locator.isDirectory()) {
			// not supported; simply return
			target.setState(BatchTargetState.OK);
			return true;
		}
		// validate the resource
		IDocument srcDocument = null;
		try {
			srcDocument = load(locator);
			if (srcDocument == null) {
				throw new BatchException(Msg.getString(
						"BatchValidationAction.ReasonCantOpen", new Object[] { locator //$NON-NLS-1$
								.getFullName() }));
			}
			// Every file is validated at the FULL force level.
			IArgs args2 = Args.createNamed("forceValidation", EnumForceValidationLevel.FULL); //$NON-NLS-1$
			args2.put("document", srcDocument);
			IVSSignedDocument validatedDocument = null;
			try {
				validatedDocument = (IVSSignedDocument) FunctorTools.perform(
						DocumentValidatorFactory.ID, args2);
			} catch (FunctorException e) {
				// The cause of the functor failure, when there is one, supplies the message shown
				// in the reason.
				Throwable x = e.getCause() == null ? e : e.getCause();
				throw new BatchException(Msg.getString(
						"BatchValidationAction.ReasonException", new Object[] { x.getMessage() }), x); //$NON-NLS-1$);
			}
			// A null validator result raises an exception here, so the not-signed branch of
			// determineTargetState is never reached from visit.
			if (validatedDocument == null) {
				throw new BatchException(Msg.getString(
						"BatchValidationAction.ReasonCantValidate", new Object[] { locator //$NON-NLS-1$
								.getFullName() }));
			}
			try {
				// A failure building the report text is only logged as a warning. Report creation
				// and state setting still go ahead.
				String html = createReportData(validatedDocument);
				File tempFile = FileTools
						.createTempFile("signatureReport.hmtl"); //$NON-NLS-1$
				// The temporary file is removed when the JVM exits.
				tempFile.deleteOnExit();
				FileDataElement dataElement = new FileDataElement(tempFile);
				dataElement.setValue(html);
				target.setDataElement(TARGET_ATTR_REPORT_DATA, dataElement);
			} catch (FunctorException e) {
				run
						.getLog()
						.log(
								Level.WARN,
								getClass().getName(),
								new Object[] { "visit", e.getMessage(), e }); //$NON-NLS-1$
			}
			// create a report if asked for
			if (isCreateReport()) {
				IDocument reportDocument = null;
				try {
					reportDocument = createReport(validatedDocument,
							this.isAppendReport(), getReportFormat());
					if (reportDocument == null) {
						throw new BatchException(Msg.getString(
								"BatchValidationAction.ReasonCantValidateReport", new Object[] { locator //$NON-NLS-1$
										.getFullName() }));
					}
					// If the creator returned the source document itself, the report was appended
					// to it, and the source is saved in place. Otherwise the report is saved next
					// to the source as typed name, then .valreport, then the default extension.
					// For example, a typed name of a with extension pdf gives a.valreport.pdf.
					if (srcDocument != reportDocument) {

						// save the report next to the original document
						File resourceRoot = target.getPathResolved()
								.getParentFile();
						final String defaultExtension = reportDocument
								.getType().getDefaultExtension();
						// generate a new file name
						String fileName = locator.getTypedName()
								+ ".valreport"; //$NON-NLS-1$
						File outputFile = new File(resourceRoot, fileName + "." //$NON-NLS-1$
								+ defaultExtension);
						save(reportDocument, new FileLocator(outputFile));
						// register the new resource with the context
						target
								.attach(new BatchFileTarget(run, null,
										outputFile));
					} else {
						// the report was appended to the source document
						save(srcDocument, null);
					}
				} finally {
					// Runs even when saving throws, so the report document is released on every
					// path once it exists.
					if (reportDocument != null) {
						reportDocument.release(reportDocument);
					}
				}
			}
			// The state is set only after validation and any report work succeed. An exception
			// before this point leaves the state unset and propagates as BatchException.
			determineTargetState(target, validatedDocument);
		} catch (FunctorException e) {
			throw new BatchException(Msg.getString(
					"BatchValidationAction.ReasonException", new Object[] { e //$NON-NLS-1$
							.getMessage() }), e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new BatchException(Msg.getString(
					"BatchValidationAction.ReasonException", new Object[] { e //$NON-NLS-1$
							.getMessage() }), e); //$NON-NLS-1$
		} finally {
			// The loaded source document is released on every path, including exceptions.
			if (srcDocument != null) {
				srcDocument.release(srcDocument);
			}
		}
		// Every path that does not throw returns true, whatever the validation result was.
		return true;
	}
}
