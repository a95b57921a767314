/*
 * Callback that IStateNode.accept calls with nodes; CommonStateControl passes a MessageCollector
 * as one.
 */
package com.rentatix.security.app.validation.details;

public interface IStateNodeVisitor {

	public void visit(IStateNode node);
}
