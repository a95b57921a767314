/*
 * Tree node wrapping one CRL. It exposes the CRL's name, issuers and parsed X.509 form, manages
 * its download URLs and derives a status from its dates. Expiry comes from the next-update date,
 * or one day after this-update when that date is missing; isOutdated and the icon are based on it.
 * Updates go through the CRL, and the last result is kept to hold back retries after a failure.
 */
package com.rentatix.security.crlstore;

import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.ICRLContainer;
import de.obvara.security.crl.IRemoteAccessInfo;
import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.remote.RemoteAccessTools;
import de.obvara.security.tools.X500NameTools;
import de.obvara.tools.date.DateEnvironment;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.eclipse.swt.widgets.Composite;

public class X509CRLNode extends CRLNodeBase implements IX509CRLNode {
	private final ICRL crl;

	private IUpdateResult lastUpdateResult;

	public X509CRLNode(ICRL crl) {
		super();
		this.crl = crl;
	}

	public void addURL(String url) {
		// A URL for which no access info can be created is dropped without notice.
		IRemoteAccessInfo accessInfo = RemoteAccessTools.createAccessInfo(url);
		if (accessInfo == null) {
			return;
		}
		getCrl().getAccessInfos().add(accessInfo);
	}

	public void adjustName() {
		IX509CRL x509Crl = null;
		try {
			x509Crl = getX509CRL();
		} catch (CRLException e) {
			// ignore
		} catch (IOException e) {
			// ignore
		}
		if (x509Crl == null) {
			return;
		}
		X500Principal principal = x509Crl.getIssuerX500Principal();
		if (principal == null) {
			return;
		}
		// Prefers the issuer's common name and falls back to the full principal string; the
		// parent's createUniqueName adjusts the name before it is stored on the CRL.
		String name = X500NameTools.getComponentString(principal, BCStyle.CN);
		if (name == null) {
			name = principal.toString();
		}
		if (name == null) {
			return;
		}
		setName(getParent().createUniqueName(name));
	}

	public boolean canUpdate() {
		if (getCrl() == null) {
			return false;
		}
		// The node can be updated only if its CRL has at least one access URL to fetch from.
		List urls = getCrl().getAccessInfos();
		if (urls == null || urls.size() == 0) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public boolean containsURL(String url) {
		for (IRemoteAccessInfo accessInfo : (List<IRemoteAccessInfo>) (List) getCrl().getAccessInfos()) {
			if (RemoteAccessTools.getUrl(accessInfo).equals(url)) {
				return true;
			}
		}
		return false;
	}

	public ICRLControl createControl(Composite parent, CRLStoreDialog dialog) {
		return new ManagedCRLControl(parent, this, dialog);
	}

	@Override
	public void dispose() {
		// Removes the CRL from the parent's container before the base disposal; the parent must be
		// a CRLContainerNode.
		getContainer().removeCRL(getCrl());
		super.dispose();
	}

	protected ICRLContainer getContainer() {
		return ((CRLContainerNode) getParent()).getContainer();
	}

	public ICRL getCrl() {
		return crl;
	}

	public Date getExpiryDate() {
		try {
			if (getX509CRL() == null) {
				return null;
			}
			Date expires = getX509CRL().getNextUpdate();
			if (expires == null) {
				// Without a next-update date, expiry is one day after this-update, so a
				// this-update at noon expires at noon the next day. If both dates are missing or
				// parsing fails, the result is null.
				Date thisUpdate = getX509CRL().getThisUpdate();
				if (thisUpdate != null) {
					GregorianCalendar gcal = new GregorianCalendar();
					gcal.setTime(thisUpdate);
					gcal.add(GregorianCalendar.DAY_OF_MONTH, 1);
					expires = gcal.getTime();
				}
			}
			return expires;
		} catch (CRLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getIconName() {
		// An exception while reading the CRL gives the error icon. A missing parsed CRL or an
		// outdated one gives the warning icon, and any other node the normal icon.
		try {
			if (!testCrl()) {
				return "icons/warning"; //$NON-NLS-1$
			}
		} catch (CRLException e) {
			return "icons/error"; //$NON-NLS-1$
		} catch (IOException e) {
			return "icons/error"; //$NON-NLS-1$
		}
		if (isOutdated()) {
			return "icons/warning"; //$NON-NLS-1$
		}
		return "icons/showall"; //$NON-NLS-1$
	}

	public X500Principal[] getIssuers() {
		return getCrl().getIssuers();
	}

	public String getName() {
		return getCrl().getName();
	}

	public IX509CRL getX509CRL() throws IOException, CRLException {
		return getCrl().getX509CRL();
	}

	@Override
	public boolean isImmutable() {
		return getParent().isImmutable();
	}

	public boolean isOutdated() {
		Date expires = getExpiryDate();
		// An unknown expiry counts as outdated, so CRLs that are unreadable or have no dates are
		// treated as needing an update.
		if (expires == null) {
			return true;
		}
		return expires.before(DateEnvironment.get().now());
	}

	public boolean mayUpdate() {
		return getParent().mayUpdate();
	}

	public void setName(String name) {
		getCrl().setName(name);
	}

	protected boolean testCrl() throws IOException, CRLException {
		if (getCrl() == null) {
			return false;
		}
		IX509CRL x509Crl = getX509CRL();
		if (x509Crl == null) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}

	public IUpdateResult update(boolean force) {
		if (!force && lastUpdateResult != null
				&& !lastUpdateResult.isSuccessful()) {
			long delta = System.currentTimeMillis()
					- lastUpdateResult.getTime().getTime();
			// only allow an update retry after 60 min
			if (delta < (60 * 60 * 1000)) {
				return lastUpdateResult;
			}
		}
		lastUpdateResult = getCrl().update();
		return lastUpdateResult;
	}

}
