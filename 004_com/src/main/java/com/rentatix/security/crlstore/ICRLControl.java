/*
 * Returned by ICRLNode.createControl; callers either submit it or dispose it.
 */
package com.rentatix.security.crlstore;

public interface ICRLControl {

	public abstract void submit();

	public abstract void dispose();

}
