/*
 * Loads a document in two asynchronous stages. First a selector processor built by
 * LoadSelectorFactory picks a locator, and its ok event triggers the actual load. The document
 * type is looked up from the locator's type. If none is registered, the first IFallbackLoader
 * factory that yields a loader takes over, and only after that is the environment's default type
 * used. Outcomes go through ok, fail and cancel. A loaded document gets read-only marking, the
 * recent-locator context attribute and a recent-locator entry.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.ILoader;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.event.CancelEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.FailedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DocumentLoader extends CommonProcessor implements ILoader {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IDocument document;
	private ILocator locator;
	/**
	 * Context key under which the loaded locator is recorded as recent. DocumentLoaderFactory
	 * defaults it to "main".
	 */
	private String locatorRecentContext = null;
	private boolean readOnly = false;

	protected DocumentLoader(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		return getDocument();
	}

	/**
	 * Asks the document type to build the document from the current locator and the arguments,
	 * which also hold that locator under "locator".
	 */
	protected void basicLoad(IDocumentType documentType) {
		IDocument document;
		try {
			document = documentType.createFromLocator(getLocator(), getArgs());
		} catch (Exception e) {
			// FileNotFoundException is tested before IOException because it is a subclass of it.
			// Its replacement carries only the localized message, without the original exception
			// as cause.
			if (e instanceof FileNotFoundException) {
				String msg = Msg.getString("Loader.ErrorFileNotFound", getLocator().getFullName()); //$NON-NLS-1$
				FileNotFoundException exception = new FileNotFoundException(msg);
				fail(exception);
			} else if (e instanceof IOException) {
				String msg = Msg.getString("Loader.ErrorIO", getLocator().getFullName(), //$NON-NLS-1$
						e.getLocalizedMessage());
				fail(new IOException(msg, e));
			} else {
				String msg = Msg.getString("Loader.ErrorIO", getLocator().getFullName(), //$NON-NLS-1$
						e.getLocalizedMessage());
				fail(new ComponentTargetException(msg, e));
			}
			return;
		}
		setDocument(document);
		// A null document from the type is accepted. It skips the read-only and recent-locator
		// bookkeeping but still ends with ok.
		if (getDocument() != null) {
			if (isReadOnly()) {
				getDocument().getLocator().setReadOnly();
			}
			getDocument().setAttribute(LocatorUsage.ATTR_LOCATORRECENTCONTEXT,
					getLocatorRecentContext());
			LocatorUsage.get().addRecentLocator(locatorRecentContext, locator);
		}
		Reporter.get().reportStatus(Msg.getString("Loader.StatusReady", //$NON-NLS-1$
				getLocator().getLocalName()), 0);
		ok();
	}

	@Override
	protected void basicRun() throws Exception {
		// Only starts the selection. Loading continues in the selector's ok listener, so basicRun
		// can return before the document exists.
		stepSelect();
	}

	/**
	 * Hands loading to the first IFallbackLoader factory whose createInstance returns a loader,
	 * and forwards that loader's cancel, failure and ok events to this processor. Returns true
	 * once that loader is started, or false if no factory yields one.
	 */
	protected boolean fallbackLoad(final ILocator locator) throws ObjectCreationException {
		Args args = Args.create();
		args.put("locator", locator); //$NON-NLS-1$
		IFactory[] factories = Outlet.get().lookupFactories(IFallbackLoader.class);
		for (IFactory factory : factories) {
			// A factory that returns null is skipped. An ObjectCreationException from any factory
			// ends the search and reaches the catch in stepDo.
			final ILoader loader = (ILoader) factory.createInstance(args);
			if (loader == null) {
				continue;
			}
			loader.addNotificationListener(CancelEvent.ID, new INotificationListener() {
				public void handleEvent(Event anEvent) {
					cancel();
				}
			});
			loader.addNotificationListener(FailedEvent.ID, new INotificationListener() {
				public void handleEvent(Event anEvent) {
					fail(((FailedEvent)anEvent).getException());
				}
			});
			// Repeats the tail of basicLoad, but takes the document from the fallback loader
			// instead of from a document type.
			loader.addNotificationListener(OkEvent.ID, new INotificationListener() {
				public void handleEvent(Event anEvent) {
					setDocument(loader.getDocument());
					if (getDocument() != null) {
						if (isReadOnly()) {
							getDocument().getLocator().setReadOnly();
						}
						getDocument().setAttribute(
							LocatorUsage.ATTR_LOCATORRECENTCONTEXT,
							getLocatorRecentContext()
						);
						LocatorUsage.get().addRecentLocator(
								getLocatorRecentContext(), getLocator()
							);
					}
					ok();
				}
			});
			loader.start();
			// The ready status is reported as soon as start returns, whatever event the fallback
			// loader raises.
			Reporter.get().reportStatus(
					Msg.getString("Loader.StatusReady", //$NON-NLS-1$
							getLocator().getLocalName()), 0);
			return true;
		}
		return false;
	}

	public IDocument getDocument() {
		return document;
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getLocatorRecentContext() {
		return locatorRecentContext;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	protected void setDocument(IDocument doc) {
		document = doc;
	}

	/**
	 * Also writes the locator into the shared arguments, which basicLoad passes on to
	 * createFromLocator.
	 */
	protected void setLocator(ILocator locator) {
		this.locator = locator;
		getArgs().put("locator", getLocator()); //$NON-NLS-1$
	}

	public void setLocatorRecentContext(String locatorRecentContext) {
		this.locatorRecentContext = locatorRecentContext;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	protected void stepDo() {
		IProgressMonitor aProgressMonitor = Reporter.get().reportActivityStart(
				Msg.getMessage("Loader.ActivityReading", getLocator().getLocalName()), 0); //$NON-NLS-1$
		try {
			// first check if we have an extension that describes a prefered
			// document brand
			String extension = getLocator().getType();
			IDocumentType documentType = DocumentTools
					.getDocumentTypeForExtension(extension);
			if (documentType == null) {
				// fallback to load implementations
				if (fallbackLoad(getLocator())) {
					return;
				}
				// finally evaluate the default document type
				documentType = DocumentEnvironment.get()
						.getDefaultDocumentType();
			}
			if (documentType != null) {
				basicLoad(documentType);
			} else {
				String title = Msg.getString("Loader.TitleError"); //$NON-NLS-1$
				String msg = Msg.getString("Loader.ErrorUnsupportedType", extension); //$NON-NLS-1$
				// Neither a fallback loader nor a default type is available here, so the load
				// fails with an unsupported-type message that names the extension.
				fail(new RuntimeException(msg));
			}
		} catch (ObjectCreationException e) {
			fail(e);
		} finally {
			aProgressMonitor.end();
		}
	}

	/**
	 * The selector is created by factory id from the current arguments. Its ok result must be an
	 * ILocator, because the listener casts it.
	 */
	protected void stepSelect() throws ObjectCreationException {
		IProcessor select = (IProcessor) FactoryTools.createInstance(
				"com.rentatix.application.document.processor.LoadSelectorFactory", getArgs()); //$NON-NLS-1$
		if (select == null) {
			fail(null);
			return;
		}
		select.addNotificationListener(OkEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						setLocator((ILocator) ((OkEvent) event).getResult());
						stepDo();
					}
				});
		select.addNotificationListener(CancelEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						cancel();
					}
				});
		select.addNotificationListener(FailedEvent.ID,
				new INotificationListener() {
					public void handleEvent(Event event) {
						fail(((FailedEvent) event).getException());
					}
				});
		select.start();
	}
}
