/*
 * Updates CRL nodes one by one, forcing each to fetch fresh data, and keeps each outcome in an
 * UpdateResult keyed by node. The progress monitor is begun with the list size, advanced by one
 * per node and always ended. setCrls must be called before the run.
 */
package com.rentatix.security.crlstore;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.crl.IUpdateResult;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateCRLsProcessor extends CommonProcessor {
	public static final String ARG_CRLS = "crls"; //$NON-NLS-1$

	/**
	 * getErrorMessage and isSuccessful read the stored result, so setResult must be called first.
	 */
	public static class UpdateResultEntry {
		private IX509CRLNode node;

		private IUpdateResult result;

		public UpdateResultEntry(IX509CRLNode node) {
			this.node = node;
		}

		public String getErrorMessage() {
			return getResult().getErrorMessage();
		}

		public IX509CRLNode getNode() {
			return node;
		}

		public IUpdateResult getResult() {
			return result;
		}

		public boolean isSuccessful() {
			return (getResult().isSuccessful());
		}

		public void setResult(IUpdateResult result) {
			this.result = result;
		}
	}

	public static class UpdateResult {
		/**
		 * Keeps insertion order, so getEntries lists results in processing order; a node added
		 * twice keeps its first position but holds its latest entry.
		 */
		private Map entries = new LinkedHashMap();

		public void addEntry(UpdateResultEntry entry) {
			entries.put(entry.getNode(), entry);
		}

		public Collection getEntries() {
			return entries.values();
		}

		public UpdateResultEntry getEntry(IX509CRLNode node) {
			return (UpdateResultEntry) entries.get(node);
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private List<IX509CRLNode> crls;

	private UpdateResult result;

	public UpdateCRLsProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected Object basicGetResult() {
		return result;
	}

	@Override
	protected void basicRun() {
		result = new UpdateResult();
		String msg = Msg.getString("UpdateCRLsProcessor.ActivityUpdatingCRLs");//$NON-NLS-1$
		getProgressMonitor().begin(msg, getCrls().size());
		try {
			for (IX509CRLNode node : getCrls()) {
				// A cancel request stops the run before the current node, so only nodes already
				// handled have entries and ok() is not reached.
				if (getProgressMonitor().isCancelled()) {
					cancel();
					return;
				}
				String crlMsg = Msg.getString(
						"UpdateCRLsProcessor.ActivityUpdatingCRL", new Object[] { node.getName() });//$NON-NLS-1$
				getProgressMonitor().subTask(crlMsg);
				UpdateResultEntry entry = new UpdateResultEntry(node);
				try {
					IUpdateResult updateResult = node.update(true);
					entry.setResult(updateResult);
					if (!entry.isSuccessful()) {
						Log.warn(entry.getNode().getName() + ":" + updateResult.getErrorMessage());//$NON-NLS-1$
					}
				} finally {
					result.addEntry(entry);
					getProgressMonitor().worked(1);
				}
			}
			ok();
		} finally {
			getProgressMonitor().end();
		}
	}

	public List<IX509CRLNode> getCrls() {
		return crls;
	}

	public void setCrls(List<IX509CRLNode> crls) {
		this.crls = crls;
	}
}
