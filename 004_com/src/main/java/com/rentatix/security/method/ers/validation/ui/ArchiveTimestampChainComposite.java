/*
 * Stacks one bordered ArchiveTimestampComposite for each archive timestamp of a chain node, one
 * below another in a single-column grid. The constructor stores the node before calling init,
 * because init reads it through getStateNode to build the content. The panel is built once, at
 * construction, from the node's timestamp list.
 */
package com.rentatix.security.method.ers.validation.ui;

import com.rentatix.security.method.ers.validation.ArchiveTimestampChainStateNode;
import com.rentatix.security.method.ers.validation.ArchiveTimestampStateNode;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ArchiveTimestampChainComposite extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	private final ArchiveTimestampChainStateNode stateNode;

	public ArchiveTimestampChainComposite(Composite parent, ArchiveTimestampChainStateNode stateNode) {
		this(parent, stateNode, SWT.NONE);
	}

	public ArchiveTimestampChainComposite(Composite parent, ArchiveTimestampChainStateNode stateNode, int style) {
		super(parent, style);
		this.stateNode = stateNode;
		// Must come after the assignment; calling init earlier would make getStateNode return null
		// inside it.
		init();
	}

	/**
	 * Each timestamp panel fills the width and takes extra horizontal space but not vertical
	 * space; minimumWidth keeps it at least 80 pixels wide.
	 */
	protected void createArchiveTimestampStateComp(Composite parent, ArchiveTimestampStateNode archiveTimeStampStateNode) {
		ArchiveTimestampComposite comp = new ArchiveTimestampComposite(parent, archiveTimeStampStateNode,
				SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		gd.minimumWidth = 80;
		comp.setLayoutData(gd);
	}

	public ArchiveTimestampChainStateNode getStateNode() {
		return stateNode;
	}

	protected void init() {
		Composite mainPanel = this;
		// configure layout
		GridLayout mainLayout = new GridLayout();
		SWTTools.configureLayout(mainLayout, false);
		mainPanel.setLayout(mainLayout);
		// configure layout data
		mainPanel.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		// configure content
		for (ArchiveTimestampStateNode archiveTimeStampStateNode : getStateNode().getArchiveTimeStampStateNodes()) {
			createArchiveTimestampStateComp(mainPanel, archiveTimeStampStateNode);
		}
	}
}
