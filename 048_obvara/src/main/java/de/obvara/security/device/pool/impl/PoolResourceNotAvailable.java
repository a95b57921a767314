/*
 * Checked exception carrying an INotice alongside its message; setNotice can replace the notice
 * after construction.
 */
package de.obvara.security.device.pool.impl;

import de.obvara.tools.notice.INotice;

public class PoolResourceNotAvailable extends Exception {
	private INotice notice;

	public PoolResourceNotAvailable(String message, INotice notice) {
		super(message);
		this.notice = notice;
	}

	public INotice getNotice() {
		return notice;
	}

	public void setNotice(INotice notice) {
		this.notice = notice;
	}
}
