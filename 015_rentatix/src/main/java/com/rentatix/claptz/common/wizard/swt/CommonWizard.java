/*
 * Runs an SWT/JFace wizard through a start, run, then ok, cancel or fail lifecycle, and on finish
 * can build a target processor from a factory and run it inside the wizard container with a
 * progress monitor. start() acquires resources, starts the child elements, registers with the
 * factory, fires a StartedEvent and then opens the dialog through run() unless the wizard has a
 * parent. ok(), cancel() and fail() each fire their own event and end in stop(), which stops the
 * children, deregisters and drops listeners and attributes. Results, exceptions, messages and
 * warnings are held per wizard, and the summary methods merge them with those of the child
 * elements.
 */
package com.rentatix.claptz.common.wizard.swt;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.eclipse.progress.ProgressMonitorAdapter;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.CancelEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.FailedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsSupport;
import de.obvara.tools.jface.ChildElement;
import de.obvara.tools.jface.ChildWizardException;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.jface.ISkipSupportPage;
import de.obvara.tools.jface.ISummaryProvider;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.progress.IProgressMonitorSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.yalf.api.ILogger;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The abstract superclass of all SWT wizards.
 * <p>
 * The common wizard basically lets you 1. answer a list of questions, then 2. executes the target processor created
 * by the wizard's target factory.
 */
public abstract class CommonWizard extends ExtendedWizard implements IWizard, org.eclipse.jface.wizard.IWizard,
        ISummaryProvider, IArgsSupport {

    public static final String ARG_MESSAGE_BUNDLE = "messageBundle";

    /**
     * Reads "targetFactory", falling back to "processorFactory". An IFactory value is returned as
     * is, and a String is treated as a factory id resolved through Outlet. Any other value, or no
     * value, yields null. For example, args holding only processorFactory="x" resolve to
     * lookupFactory("x").
     */
    static public IFactory getTargetFactory(IArgs args) {
        Object param = ArgTools.getObject(args, "targetFactory", ArgTools.getObject(args, "processorFactory", null));
        if (param instanceof IFactory) {
            return (IFactory) param;
        }
        if (param instanceof String) {
            return Outlet.get().lookupFactory((String) param);
        }
        return null;
    }

    private static final ILogger Log = PACKAGE.Log;

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Per-wizard store behind getAttribute, setAttribute and removeAttribute; it is emptied in
     * releaseResources when the wizard stops.
     */
    private final AttributeMap attributes = new AttributeMap();

    private Image defaultImage;

    private String defaultImageName;

    /**
     * Delivers the lifecycle events to listeners registered per EventType. It is cleared in
     * releaseResources, so listeners do not survive a stop.
     */
    private final EventDispatcher dispatcher = new EventDispatcher(this);

    private IWizardPage errorPage;

    private final IWizardFactory factory;

    /**
     * Guards the started flag together with the start and stop sequences, so each runs at most
     * once per transition; events are fired outside the lock.
     */
    private final Object lifecycleLock = new Object();

    /**
     * Replaceable through setArgs; every arg lookup reads whatever object is current at the time
     * of the call.
     */
    private IArgs args;

    /**
     * If this is set a child process will be executed
     */
    private boolean launchTarget = false;

    /**
     * Set to the args by performFinishLocal and replaced by the processor result after a launch;
     * getResult returns it only while no exception is recorded.
     */
    private Object result;

    /**
     * Volatile so that isStarted, used by addWizard and removeWizard, can read it without taking
     * lifecycleLock.
     */
    private volatile boolean started = false;

    /**
     * Created lazily by getMessageBundle unless it was injected through setMessageBundle.
     */
    private IMessageBundle messageBundle;

    /**
     * Turns on the progress monitor, which process() relies on when it runs the processor through
     * the container. It also installs a summary page as the error page, which setErrorPage binds
     * to this wizard.
     */
    protected CommonWizard(IWizardFactory factory, IArgs args) {
        this.factory = factory;
        this.args = args;
        setNeedsProgressMonitor(true);
        setErrorPage(new de.obvara.tools.jface.SummaryPage("error"));
    }

    /**
     * Hook called under the lifecycle lock at the very start of start(), before basicStart and the
     * children; empty by default.
     */
    protected void acquireResources() {
    }

    @Override
    public void addNotificationListener(EventType type, INotificationListener listener) {
        dispatcher.addNotificationListener(type, listener);
    }

    /**
     * Adds the texts of the warning and error notices of <code>result</code> to the warnings shown
     * in the summary; <code>null</code> adds nothing.
     */
    public void addValidationResult(IValidationResult result) {
        if (result == null) {
            return;
        }
        for (INotice notice : result.getNotices()) {
            if (notice.getSeverity() >= INotice.SEVERITY_WARNING) {
                getWarnings().add(notice.getString());
            }
        }
    }

    /**
     * Final, so subclasses cannot register pages through this JFace hook.
     */
    @Override
    public final void addPages() {
        // do nothing - we want to do things different.
    }

    /**
     * A child added while this wizard is started is started at once to match the parent;
     * removeWizard mirrors this by stopping it before removal.
     */
    @Override
    public void addWizard(org.eclipse.jface.wizard.IWizard wizard) {
        super.addWizard(wizard);
        if (wizard instanceof IStartStop && isStarted()) {
            ((IStartStop) wizard).start();
        }
    }

    protected void basicCancel() {
        // do nothing by default

    }

    /**
     * Uses only this wizard's recorded exception. getErrorMessage maps a null exception to "", so
     * with no exception the summary is empty.
     */
    protected String basicGetExceptionSummary() {
        return getErrorMessage(getException());
    }

    protected Object basicGetResult() {
        return result;
    }

    /**
     * Joins the collected messages with a plain newline and no leading separator, so "a" and "b"
     * give "a\nb". The double cast views the message list as strings.
     */
    protected String basicGetSummary() {
        if (getMessages().isEmpty()) {
            return "";
        } else {
            StringBuilder buffer = new StringBuilder();
            for (String message : (List<String>) (List) getMessages()) {
                if (buffer.length() > 0) {
                    buffer.append("\n"); // do /not/ use StringTools.LS here
                }
                buffer.append(message);
            }
            return buffer.toString();
        }
    }

    /**
     * Uses the same newline joining as basicGetSummary; an empty warning list yields "" without a
     * special case.
     */
    protected String basicGetWarningSummary() {
        StringBuilder buffer = new StringBuilder();
        for (String message : (List<String>) (List) getWarnings()) {
            if (buffer.length() > 0) {
                buffer.append("\n"); // do /not/ use StringTools.LS here
            }
            buffer.append(message);
        }
        return buffer.toString();
    }

    protected boolean basicHasExceptions() {
        return getException() != null;
    }

    protected boolean basicHasWarnings() {
        return getWarnings().size() > 0;
    }

    protected void basicOK() {
        // do nothing here - subclasses will override this.
    }

    protected boolean basicPerformCancel() {
        return true;
    }

    /**
     * Launches the target only when isLaunchTarget holds. Returning false makes performFinishLocal
     * stop before it saves args or fires OkEvent.
     */
    protected boolean basicPerformFinish() {
        if (isLaunchTarget()) {
            return doLaunchTarget();
        }
        return true;
    }

    /**
     * With no shell or no current page, nothing is shown and true is returned. Otherwise it
     * switches to the error page and logs: known reasons at info level, others with the stack
     * trace at severe. Without an error page it reports through the Reporter. Both of these paths
     * return false.
     */
    protected boolean basicPerformFinishFailed(Exception e) {
        if ((getContainer().getShell() == null) || (getContainer().getCurrentPage() == null)) {
            return true;
        } else if (getErrorPage() != null) {
            getContainer().showPage(getErrorPage());
            getErrorPage().setVisible(true);
            getContainer().updateMessage();
            if (ExceptionTools.isKnownReason(e)) {
                Log.info("{} error in wizard ({})", getLogLabel(), ExceptionTools.getMessage(e)); //$NON-NLS-1$
            } else {
                Log.severe("{} error in wizard ", getLogLabel(), e); //$NON-NLS-1$
            }
            return false;
        } else {
            Reporter.get().reportError(getErrorTitle(e), getErrorMessage(e), e, 0);
            return false;
        }
    }

    /**
     * Does nothing in silent mode. Otherwise it builds and opens the dialog through
     * Toolkit.invokeNow. An OK outcome maps to ok(); any other outcome, such as closing the
     * window, maps to cancel(). Both of those calls end in stop().
     */
    protected void basicRun() throws Exception {
        if (Toolkit.get().isSilent()) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final CommonWizardDialog dialog = new CommonWizardDialog(SWTStageTools.getParentShellOrDefault(),
                        CommonWizard.this);
                // The page size is set before create() so that the dialog is built with a 600 by
                // 300 page area.
                dialog.setPageSize(600, 300);
                dialog.create();

                if (dialog.open() != Window.OK) {
                    cancel();
                } else {
                    ok();
                }
            }
        };
        Toolkit.get().invokeNow(runnable);

    }

    /**
     * Reads the "showSkippedPages" arg, which defaults to false; when it is true, isSkipPage never
     * skips a page.
     */
    protected void basicStart() {
        setShowSkippedPages(ArgTools.getBool(getArgs(), "showSkippedPages", false)); //$NON-NLS-1$
    }

    protected void basicStop() {
        // do nothing by default
    }

    /**
     * Hook that can refuse a stop request before any listener is asked; visited is the cycle guard
     * passed on from stopRequested.
     */
    protected boolean basicStopRequested(Set visited) {
        return true;
    }

    /**
     * Records a FunctorCancelledException first, so that getResult throws it afterwards. It then
     * runs the subclass hook, notifies listeners and stops.
     */
    @Override
    public final void cancel() {
        setException(new FunctorCancelledException());
        basicCancel();
        triggerEvent(new CancelEvent(this));
        stop();
    }

    /**
     * Create an instance of {@link IMessageBundle}. By default, the method checks for the
     * {@link #ARG_MESSAGE_BUNDLE} entry containing a {@link IMessageBundle} or {@link IMessageBundleSupport}
     * instance. If not found, then {@link #getMessageBundleLocal()} is invoked.
     * 
     * @return The message bundle
     */
    protected IMessageBundle createMessageBundle() {
        // Lookup order: a bundle stored directly in the args, then a bundle provider, then the
        // class-local bundle.
        Object bundle = getArgs().get(ARG_MESSAGE_BUNDLE);
        if (bundle instanceof IMessageBundle) {
            return (IMessageBundle) bundle;
        }
        if (bundle instanceof IMessageBundleSupport) {
            return ((IMessageBundleSupport) bundle).getMessageBundle();
        }
        return getMessageBundleLocal();
    }

    @Override
    public void dispose() {
        if (defaultImage != null) {
            defaultImage = null;
        }
        super.dispose();
    }

    /**
     * Without a target factory from either the args or the wizard factory, there is nothing to
     * launch and finish succeeds. A FunctorException from process is unwrapped to its cause when
     * that cause is an Exception, then rethrown wrapped in ChildWizardException.
     */
    protected boolean doLaunchTarget() {
        if (getPerformTargetFactory() != null) {
            try {
                return process();
            } catch (FunctorException e) {
                Exception cause = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                throw new ChildWizardException(cause);
            }
        }
        return true;
    }

    /**
     * A FunctorExecutionException is unwrapped one level so that the recorded exception is its
     * cause. Throwables that are not Exceptions are wrapped in a RuntimeException, because the
     * exception slot holds Exceptions. The same sequence as cancel() follows, but with a
     * FailedEvent carrying the exception.
     */
    protected void fail(Throwable t) {

        if (t instanceof FunctorExecutionException) {
            t = t.getCause() == null ? t : t.getCause();
        }
        if (t instanceof Exception) {
            setException((Exception) t);
        } else {
            setException(new RuntimeException(t));
        }

        Log.severe("{} error in wizard", getLogLabel(), t); //$NON-NLS-1$
        basicCancel();
        triggerEvent(new FailedEvent(this, getException()));
        stop();
    }

    /**
     * Drops the warnings collected so far.
     */
    public void clearWarnings() {
        getWarnings().clear();
    }

    @Override
    public IArgs getArgs() {
        return args;
    }

    @Override
    public final Object getAttribute(Object type) {
        return attributes.get(type);
    }

    public String getDefaultImageName() {
        return defaultImageName;
    }

    /**
     * Loads the named image once, at XLARGE icon size, using the class's loader and the current
     * display, then caches it. With no name, the superclass image is returned and nothing is
     * cached.
     */
    @Override
    public Image getDefaultPageImage() {
        if (defaultImage == null) {
            if (getDefaultImageName() == null) {
                return super.getDefaultPageImage();
            }
            ClassLoader cl = getClass().getClassLoader();
            Display display = Display.getCurrent();
            defaultImage = SWTTools.getImage(getDefaultImageName(), getClass(), cl, EnumIconSize.XLARGE, display, true);
        }
        return defaultImage;
    }

    /**
     * Falls back to ExceptionTools.getMessage when the localized message is null or the literal
     * text "null"; a null exception gives "".
     */
    protected String getErrorMessage(Exception e) {
        if (e == null) {
            return ""; //$NON-NLS-1$
        }
        String message = e.getLocalizedMessage();
        if ((null == message) || ("null".equals(message))) { //$NON-NLS-1$
            message = ExceptionTools.getMessage(e);
        }
        return message;
    }

    protected IWizardPage getErrorPage() {
        return errorPage;
    }

    protected String getErrorTitle(Exception e) {
        return Msg.getString("CommonWizard.ErrorTitle"); //$NON-NLS-1$
    }

    /**
     * Puts this wizard's summary first, then each non-empty child summary. A separator follows a
     * non-empty own part and another precedes each child, so own text "a" with one child "b" gives
     * "a", LS, LS, "b".
     */
    @Override
    public String getExceptionSummary() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(basicGetExceptionSummary());
        if (buffer.length() > 0) {
            buffer.append(StringTools.LS);
        }
        for (ChildElement childElement : (List<ChildElement>) (List) getChildren()) {
            String childSummary = childElement.getExceptionSummary();
            if (!StringTools.isEmpty(childSummary)) {
                if (buffer.length() > 0) {
                    buffer.append(StringTools.LS);
                }
                buffer.append(childSummary);
            }
        }
        return buffer.toString();
    }

    @Override
    public IWizardFactory getFactory() {
        return factory;
    }

    protected Object getLogLabel() {
        return toString();
    }

    /**
     * @return Returns the messageBundle.
     */
    public IMessageBundle getMessageBundle() {
        // Created on first use, so a bundle injected with setMessageBundle beforehand is never
        // replaced.
        if (messageBundle == null) {
            messageBundle = createMessageBundle();
        }
        return messageBundle;
    }

    protected IMessageBundle getMessageBundleLocal() {
        return MessageTools.getMessageBundle(getClass());
    }

    @Override
    public int getPageCount() {
        return getPages().length;
    }

    public IArgs getPerformTargetArgs() {
        return getArgs().copy();
    }

    /**
     * The args take precedence over the wizard factory's target factory; the result is null only
     * if the wizard factory also returns null.
     */
    public IFactory getPerformTargetFactory() {
        IFactory factory = getTargetFactory(getArgs());
        if (factory != null) {
            return factory;
        }
        return getFactory().getTargetFactory();
    }

    protected String getProcessingLabel() {
        return Msg.getString("CommonWizard.ProcessingLabel"); //$NON-NLS-1$
    }

    protected String getReportTitle() {
        return Msg.getString("CommonWizard.reportErrorTitle"); //$NON-NLS-1$
    }

    /**
     * A recorded FunctorException, such as the cancellation set by cancel(), is rethrown as is.
     * Any other recorded exception is wrapped in a FunctorExecutionException.
     */
    @Override
    public Object getResult() throws FunctorException {
        if (getException() == null) {
            return basicGetResult();
        } else if (getException() instanceof FunctorException) {
            throw (FunctorException) getException();
        } else {
            throw new FunctorExecutionException(getException());
        }
    }

    /**
     * Formats with the wizard's bundle when it has a pattern for id; otherwise it asks the
     * class-local bundle. This lets an injected bundle override single keys.
     */
    protected String getString(String id, Object... args) {
        String pattern = getMessageBundle().getPattern(id);
        if (pattern != null) {
            return getMessageBundle().format(pattern, args);
        }
        return getMessageBundleLocal().getString(id, args);
    }

    /**
     * Unlike the exception and warning summaries, no separator follows the own part. So own "a"
     * with one child "b" gives "a", LS, "b", and empty child summaries are left out.
     */
    @Override
    public String getSummary() {
        StringBuilder buffer = new StringBuilder();
        String summary = basicGetSummary();
        if (!StringTools.isEmpty(summary)) {
            buffer.append(summary);
        }
        for (ChildElement childElement : (List<ChildElement>) (List) getChildren()) {
            String childSummary = childElement.getSummary();
            if (!StringTools.isEmpty(childSummary)) {
                if (buffer.length() > 0) {
                    buffer.append(StringTools.LS);
                }
                buffer.append(childSummary);
            }
        }
        return buffer.toString();
    }

    /**
     * Built like getExceptionSummary, so a non-empty own part is followed by two separators before
     * the first child.
     */
    @Override
    public String getWarningSummary() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(basicGetWarningSummary());
        if (buffer.length() > 0) {
            buffer.append(StringTools.LS);
        }
        for (ChildElement childElement : (List<ChildElement>) (List) getChildren()) {
            String childSummary = childElement.getWarningSummary();
            if (!StringTools.isEmpty(childSummary)) {
                if (buffer.length() > 0) {
                    buffer.append(StringTools.LS);
                }
                buffer.append(childSummary);
            }
        }
        return buffer.toString();
    }

    /**
     * True if this wizard or any direct child element reports an exception; the children are
     * checked only when the own check fails.
     */
    @Override
    public boolean hasExceptions() {
        if (basicHasExceptions()) {
            return true;
        }
        for (ChildElement childElement : (List<ChildElement>) (List) getChildren()) {
            if (childElement.hasExceptions()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasWarnings() {
        if (basicHasWarnings()) {
            return true;
        }
        for (ChildElement childElement : (List<ChildElement>) (List) getChildren()) {
            if (childElement.hasWarnings()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A flag set through setLaunchTarget wins. Otherwise "launchTarget" is read, then
     * "launchProcessor", with a default of true only for a wizard without a parent. A child wizard
     * therefore launches only when asked to.
     */
    protected Boolean isLaunchTarget() {
        if (launchTarget) {
            return true;
        }
        return ArgTools.getBool(getArgs(), "launchTarget", //$NON-NLS-1$
                ArgTools.getBool(getArgs(), "launchProcessor", getParentWizard() == null)); //$NON-NLS-1$
    }

    public boolean isModal() {
        return ArgTools.getBool(getArgs(), "modal", true); //$NON-NLS-1$
    }

    /**
     * This value and isProcessForkSupported are passed as the cancelable and fork flags to the
     * container's run in process().
     */
    protected boolean isProcessCancelSupported() {
        return true;
    }

    protected boolean isProcessForkSupported() {
        return true;
    }

    /**
     * When showSkippedPages is set, no page is skipped. With a preference-backed factory, the
     * "skip" boolean under pages/<key of the page name> decides, defaulting to the superclass
     * answer; setSkipPage writes that same node.
     */
    @Override
    public boolean isSkipPage(ISkipSupportPage page) {
        if (isShowSkippedPages()) {
            return false;
        }
        if (getFactory() instanceof IPreferencesSupport) {
            IPreferences preferences = ((IPreferencesSupport) getFactory()).getPreferences();
            String pageId = PreferencesTools.toKeyName(page.getName());
            return preferences.node("pages").node(pageId).getBoolean("skip", super.isSkipPage(page)); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            return super.isSkipPage(page);
        }
    }

    public boolean isStarted() {
        return started;
    }

    protected CommonWizardFactory myFactory() {
        return (CommonWizardFactory) getFactory();
    }

    protected ExtendedWizard myself() {
        return this;
    }

    /**
     * basicOK runs first, so a subclass can set the result that the OkEvent carries before the
     * wizard stops.
     */
    public final void ok() {
        basicOK();
        triggerEvent(new OkEvent(this, basicGetResult()));
        stop();
    }

    /**
     * A superclass refusal short-circuits, and the CancelEvent fires only when basicPerformCancel
     * agrees. This method does not stop the wizard; basicRun calls cancel() once the dialog closes
     * without OK.
     */
    @Override
    public final boolean performCancel() {
        if (!super.performCancel()) {
            return false;
        }
        boolean success = basicPerformCancel();
        if (success) {
            triggerEvent(new CancelEvent(this));
        }
        return success;
    }

    /**
     * Sets the result to the args up front, so a wizard that does not launch returns its answers;
     * a launch replaces it with the processor result. The args are saved through the factory only
     * after a successful finish.
     */
    protected boolean performFinishLocal() {
        setResult(getArgs());
        if (!basicPerformFinish()) {
            return false;
        }
        ((CommonWizardFactory) getFactory()).saveArgs(getArgs());
        triggerEvent(new OkEvent(this, basicGetResult()));

        return true;
    }

    /**
     * Builds the processor from the target factory and args, then runs processRun in the
     * container. Failures from the runnable arrive as InvocationTargetException: a
     * FunctorException cause is rethrown, and other causes are wrapped in
     * FunctorExecutionException. Any other exception from run, such as InterruptedException,
     * becomes FunctorInternalException.
     */
    protected boolean process() throws FunctorException {
        final IFactory targetFactory = getPerformTargetFactory();
        final IArgs targetArgs = getPerformTargetArgs();

        final IProcessor processor;
        try {
            processor = (IProcessor) targetFactory.createInstance(targetArgs);
        } catch (ObjectCreationException e) {
            throw new FunctorInternalException("can't create processor '" + targetFactory.getId() + "'", //$NON-NLS-1$ //$NON-NLS-2$
                    e);
        }
        // createInstance may return null without throwing, and that case is reported like a
        // creation failure.
        if (processor == null) {
            throw new FunctorInternalException("can't create processor '" + targetFactory.getId() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            getContainer().run(isProcessForkSupported(), isProcessCancelSupported(), new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        processRun(processor, monitor);
                    } catch (FunctorException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause() == null ? e : e.getCause();
            if (t instanceof FunctorException) {
                throw (FunctorException) t;
            }
            throw new FunctorExecutionException(t);
        } catch (Exception e) {
            throw new FunctorInternalException(e);
        }

        // A processor that is still started after its run, and that can be activated, is activated
        // before its result is read.
        if (processor.isStarted() && (processor instanceof IActivateDeactivate)) {
            ((IActivateDeactivate) processor).activate();
        }
        setResult(processor.getResult());
        return true;
    }

    /**
     * Adapts the Eclipse monitor and begins a task of 100 units under the processing label. It
     * hands the monitor to processors that accept one and evaluates the processor through
     * FunctorTools.asResult. The monitor is ended in finally, so this also happens when the
     * processor throws.
     */
    protected void processRun(final IProcessor processor, IProgressMonitor monitor) throws FunctorException {
        de.obvara.tools.progress.IProgressMonitor outerMonitor = new ProgressMonitorAdapter(monitor);
        try {
            outerMonitor.begin(getProcessingLabel(), 100f);
            if (processor instanceof IProgressMonitorSupport) {
                ((IProgressMonitorSupport) processor).setProgressMonitor(outerMonitor);
            }
            FunctorTools.asResult(processor);
        } finally {
            outerMonitor.end();
        }
    }

    /**
     * Runs after stop() has fired StoppedEvent, so listeners still receive that event; afterwards
     * all listeners and attributes are gone.
     */
    protected void releaseResources() {
        dispatcher.clear();
        attributes.clear();
    }

    @Override
    public final Object removeAttribute(Object type) {
        return attributes.remove(type);
    }

    @Override
    public void removeNotificationListener(EventType type, INotificationListener listener) {
        dispatcher.removeNotificationListener(type, listener);
    }

    /**
     * A started child is stopped before it is removed, mirroring addWizard.
     */
    @Override
    public void removeWizard(org.eclipse.jface.wizard.IWizard wizard) {
        if (wizard instanceof IStartStop && isStarted()) {
            ((IStartStop) wizard).stop();
        }
        super.removeWizard(wizard);
    }

    final protected void run() {
        // we're only able to run if we don't have a parent. A parent is
        // responsible for our run.
        //
        if (getParentWizard() != null) {
            return;
        }
        // Exceptions from basicRun go through fail(), which fires FailedEvent and stops the
        // wizard.
        try {
            basicRun();
        } catch (Exception e) {
            fail(e);
        }
    }

    public void setArgs(IArgs args) {
        this.args = args;
    }

    @Override
    public final Object setAttribute(Object type, Object value) {
        return attributes.put(type, value);
    }

    public void setDefaultImageName(String defaultImageName) {
        this.defaultImageName = defaultImageName;
    }

    /**
     * Requires a non-null page, because it calls setWizard on it to bind the page to this wizard.
     */
    public void setErrorPage(IWizardPage errorPage) {
        this.errorPage = errorPage;
        errorPage.setWizard(this);
    }

    /**
     * If launchTarget is true, the {@link IArgs} object of this wizard is used as the configuration of the
     * successor processor which is then started upon <i><code>finish</code></i>
     * 
     * @param launchTarget
     */
    public void setLaunchTarget(boolean launchTarget) {
        this.launchTarget = launchTarget;
    }

    /**
     * @param messageBundle
     *            The messageBundle to set.
     */
    public void setMessageBundle(IMessageBundle messageBundle) {
        this.messageBundle = messageBundle;
    }

    protected void setResult(Object result) {
        this.result = result;
    }

    /**
     * Skipping stores "skip"=true. Unskipping removes the key, so isSkipPage falls back to the
     * superclass default instead of reading a stored false.
     */
    @Override
    public void setSkipPage(ISkipSupportPage page, boolean skip) {
        if (getFactory() instanceof IPreferencesSupport) {
            IPreferences preferences = ((IPreferencesSupport) getFactory()).getPreferences();
            String pageId = PreferencesTools.toKeyName(page.getName());
            IPreferences pagePreferences = preferences.node("pages").node(pageId); //$NON-NLS-1$
            if (skip) {
                pagePreferences.putBoolean("skip", true); //$NON-NLS-1$
            } else {
                pagePreferences.remove("skip"); //$NON-NLS-1$
            }
        } else {
            super.setSkipPage(page, skip);
        }
    }

    /**
     * A second call while started returns without effect. Under the lock, resources, the subclass
     * hook and each child start in that order, then the flag is set and the factory is told.
     * Logging, StartedEvent and run() follow outside the lock, so a top-level wizard opens its
     * dialog from within start().
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public final void start() {
        synchronized (lifecycleLock) {
            if (started) {
                return;
            }
            acquireResources();
            basicStart();
            // start all children (pages)
            for (ChildElement child : (List<ChildElement>) (List) getChildren()) {
                child.start();
            }
            started = true;
            myFactory().started(this);
        }
        Log.debug("{} started", getLogLabel()); //$NON-NLS-1$
        Log.trace("{} args\n{}", getLogLabel(), ArgTools.toPrintString(getArgs(), "")); //$NON-NLS-1$ //$NON-NLS-2$

        triggerEvent(new StartedEvent(this));
        // start guides a modal or non-modal wizard to run
        run();
    }

    /**
     * Returns at once if not started. Children stop after the subclass hook, and the factory is
     * told before the flag is cleared. StoppedEvent then fires and resources are released, so a
     * later start() runs acquireResources again.
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public final void stop() {
        synchronized (lifecycleLock) {
            if (!started) {
                return;
            }
            basicStop();
            // stop all children (pages)
            for (ChildElement child : (List<ChildElement>) (List) getChildren()) {
                child.stop();
            }
            myFactory().stopped(this);
            started = false;
        }
        triggerEvent(new StoppedEvent(this));
        releaseResources();
    }

    /**
     * A wizard already in visited answers true without asking again, which breaks cycles; a null
     * set disables this check. The result is true only when the hook agrees and no listener vetoes
     * the StopRequestedEvent.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public final boolean stopRequested(Set visited) {
        if (visited != null) {
            if (visited.contains(this)) {
                return true;
            }
            visited.add(this);
        }
        if (basicStopRequested(visited)) {
            Event event = new StopRequestedEvent(this, visited);
            triggerEvent(event);
            return !event.isVetoed();
        }
        return false;
    }

    protected void triggerEvent(Event event) {
        dispatcher.triggerEvent(event);
    }

}
