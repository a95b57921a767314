/*
 * Tree node that lists a service container's settings as property rows. Because the constructor is
 * protected, FACTORY is the way to obtain instances from outside the package and its subclasses.
 * createPropertyNodes appends one PropertyNode per setting, pairing a translated label with a
 * property name for the node's object, and the rows appear in the order they are added.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.service.console.ServiceContainerPropertiesNode;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.tree.CommonNodeFactory;
import de.obvara.tools.tree.PropertyNode;

import java.util.List;

public class FSMServiceContainerPropertiesNode<T> extends
		ServiceContainerPropertiesNode<T> {

	/**
	 * Factory for the common tree. It builds this node type for whatever object it is given, and
	 * the object reaches the generic constructor without a type check.
	 */
	public static final CommonNodeFactory<ServiceContainerPropertiesNode> FACTORY = new CommonNodeFactory<ServiceContainerPropertiesNode>() {
		public FSMServiceContainerPropertiesNode createNode(CommonNode parent,
				Object object) {
			return new FSMServiceContainerPropertiesNode<>(parent, object);
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Protected, so outside callers go through FACTORY.
	 */
	protected FSMServiceContainerPropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}

	/**
	 * Adds sixteen rows in a fixed order, each with false as its last argument. Property names are
	 * string literals, so the compiler does not check them against the object. Label keys and
	 * property names need not match: the DeleteAfterProcessing label is bound to
	 * "deleteImmediately".
	 */
	@SuppressWarnings("unchecked")
	protected void createPropertyNodes(List<CommonNode> result) {
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyAttachmentExtension.label"),
				"attachmentExtension", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyDeleteAfterProcessing.label"),
				"deleteImmediately", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyErrorDirectory.label"),
				"errorDir", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyErrorFilename.label"),
				"errorFileName", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyMonitorDirectory.label"),
				"monitorDir", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyMonitorDelay.label"),
				"monitorDelay", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyMonitorExtension.label"),
				"monitorExtension", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyMonitorPattern.label"),
				"monitorPattern", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyOutputDirectory.label"),
				"outputDir", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyOutputFilename.label"),
				"outputFileName", false));
		// Pool size and the retry settings sit between the output and subdirectory rows, so the
		// list is not grouped by topic.
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyPoolSize.label"),
				"poolSize", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyRetryCount.label"),
				"retryCount", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyRetryDelay.label"),
				"retryDelay", false));
		// Another label that differs from its property: ScanSubdirectories is bound to
		// "scanSubDir".
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyScanSubdirectories.label"),
				"scanSubDir", false));
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyTempDirectory.label"),
				"tempDir", false));
		// Last row; nothing is added after the test delay.
		result.add(new PropertyNode(this, getObject(), Msg.getString(
				"FSMServiceContainerPropertiesNode.propertyTestDelay.label"),
				"testDelay", false));

	}

}
