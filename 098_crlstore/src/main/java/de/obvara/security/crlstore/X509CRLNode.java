/*
 * Tree node wrapping one ICRL. The name, issuers, parsed CRL and remote access infos are all read
 * from and written to that object. The parent supplies the immutability and update policy, and, as
 * a CRLContainerNode, the container that dispose removes the CRL from. getExpiryDate drives
 * isOutdated, measured against DateEnvironment's clock, and getIconName. update delegates to the
 * ICRL and remembers the last result to throttle retries of failed, unforced updates.
 */
package de.obvara.security.crlstore;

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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.style.BCStyle;

public class X509CRLNode extends CRLNodeBase implements IX509CRLNode {

	private final ICRL crl;

	/**
	 * Only the latest result is kept, and only update's retry throttle reads it.
	 */
	private IUpdateResult lastUpdateResult;

	public X509CRLNode(ICRL crl) {
		super();
		this.crl = crl;
	}

	@Override
	public void addURL(String url) {
		IRemoteAccessInfo accessInfo = RemoteAccessTools.createAccessInfo(url);
		// URLs that yield no access info are dropped silently, so containsURL will not find them
		// later.
		if (accessInfo == null) {
			return;
		}
		getCrl().getAccessInfos().add(accessInfo);
	}

	@Override
	public void adjustName() {
		// Any read failure, missing CRL or missing issuer leaves the current name untouched.
		// Otherwise the issuer's CN, or its full DN, goes through the parent's createUniqueName
		// before being set.
		IX509CRL crl = null;
		try {
			crl = getX509CRL();
		} catch (CRLException | IOException e) {
			return;
		}
		if (crl == null) {
			return;
		}
		X500Principal issuer = crl.getIssuerX500Principal();
		if (issuer == null) {
			return;
		}
		String name = X500NameTools.getComponentString(issuer, BCStyle.CN);
		if (name == null) {
			name = issuer.toString();
		}
		if (name == null) {
			return;
		}
		name = getParent().createUniqueName(name);
		setName(name);
	}

	@Override
	public boolean canUpdate() {
		// An update needs at least one access info to fetch from, so a missing CRL or a null or
		// empty list rules it out.
		if (getCrl() == null) {
			return false;
		}
		List<IRemoteAccessInfo> accessInfos = getCrl().getAccessInfos();
		if (accessInfos == null) {
			return false;
		}
		if (accessInfos.size() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public boolean containsURL(String url) {
		// Compares each access info's URL string exactly, in list order, with no normalization.
		List<IRemoteAccessInfo> accessInfos = getCrl().getAccessInfos();
		Iterator<IRemoteAccessInfo> i = accessInfos.iterator();
		while (i.hasNext()) {
			IRemoteAccessInfo accessInfo = i.next();
			String current = RemoteAccessTools.getUrl(accessInfo);
			if (current.equals(url)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		getContainer().removeCRL(getCrl());
		super.dispose();
	}

	protected ICRLContainer getContainer() {
		CRLContainerNode parent = (CRLContainerNode) getParent();
		return parent.getContainer();
	}

	public ICRL getCrl() {
		return crl;
	}

	@Override
	public Date getExpiryDate() {
		try {
			if (getX509CRL() == null) {
				return null;
			}
			Date nextUpdate = getX509CRL().getNextUpdate();
			// With no next update, the expiry falls back to one calendar day after this update:
			// 10:00 on day N gives 10:00 on day N+1. With neither date, or when reading fails, the
			// result is null.
			if (nextUpdate == null) {
				// missing next update: assume one day after this update
				Date thisUpdate = getX509CRL().getThisUpdate();
				if (thisUpdate != null) {
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(thisUpdate);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					nextUpdate = cal.getTime();
				}
			}
			return nextUpdate;
		} catch (CRLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getIconName() {
		try {
			// Precedence: an unreadable CRL gives the error icon; a missing or outdated CRL gives
			// the warning icon; otherwise showall.
			if (!testCrl()) {
				return "icons/warning";
			}
		} catch (CRLException e) {
			return "icons/error";
		} catch (IOException e) {
			return "icons/error";
		}
		;
		if (isOutdated()) {
			return "icons/warning";
		}
		return "icons/showall";
	}

	@Override
	public X500Principal[] getIssuers() {
		return getCrl().getIssuers();
	}

	@Override
	public String getName() {
		return getCrl().getName();
	}

	@Override
	public IX509CRL getX509CRL() throws IOException, CRLException {
		return getCrl().getX509CRL();
	}

	@Override
	public boolean isImmutable() {
		return getParent().isImmutable();
	}

	@Override
	public boolean isOutdated() {
		Date nextUpdate = getExpiryDate();
		// A CRL with no derivable expiry, including an unreadable one, counts as outdated.
		if (nextUpdate == null) {
			return true;
		}
		return nextUpdate.before(DateEnvironment.get().now());
	}

	@Override
	public boolean mayUpdate() {
		return getParent().mayUpdate();
	}

	@Override
	public void setName(String name) {
		getCrl().setName(name);
	}

	protected boolean testCrl() throws IOException, CRLException {
		if (getCrl() == null) {
			return false;
		}
		if (getX509CRL() == null) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public IUpdateResult update(boolean force) {
		// An unforced call 30 minutes after a failed update returns the stored failure without
		// contacting the remote. After 60 minutes, after a success, or when forced, the ICRL is
		// asked again. This window uses the system clock, not DateEnvironment.
		if (!force) {
			if (lastUpdateResult != null) {
				if (!lastUpdateResult.isSuccessful()) {
					if (System.currentTimeMillis()
							- lastUpdateResult.getTime().getTime() < 60 * 60 * 1000) {
						// a failed update is not retried within 1 h
						return lastUpdateResult;
					}
				}
			}
		}
		IUpdateResult result = getCrl().update();
		lastUpdateResult = result;
		return lastUpdateResult;
	}
}
