/*
 * Combines certificate filters with a logical OR, so a certificate passes if any held filter
 * accepts it. The static or helper merges two filters. It drops a null or NoCertificateFilter
 * operand and flattens existing OR lists by one level. The static remove takes out one entry and
 * collapses what is left to the smallest equivalent filter. The held filters can be filled from an
 * element tree through configure and written back through serialize.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OrListCertificateFilter implements IX509CertificateFilter,
		IElementSerializable, IElementConfigurable {

	/**
	 * If both operands are null, the null f2 is returned. The order f1 before f2 is kept. For
	 * example, or(OrList[a,b], c) yields a new OrList[a,b,c], and or(a, OrList[b,c]) yields
	 * OrList[a,b,c].
	 */
	public static IX509CertificateFilter or(IX509CertificateFilter f1,
			IX509CertificateFilter f2) {
		if (f1 == null || f1 instanceof NoCertificateFilter) {
			return f2;
		}
		if (f2 == null || f2 instanceof NoCertificateFilter) {
			return f1;
		}
		if (f1 instanceof OrListCertificateFilter) {
			if (f2 instanceof OrListCertificateFilter) {
				// Both lists are copied into the new instance's own list, which is then
				// independent of the two operands' lists.
				return new OrListCertificateFilter(
						((OrListCertificateFilter) f1).filters,
						((OrListCertificateFilter) f2).filters);
			} else {
				OrListCertificateFilter result = new OrListCertificateFilter();
				result
						.addFilters(((OrListCertificateFilter) f1).filters);
				result.addFilter(f2);
				return result;
			}
		} else {
			if (f2 instanceof OrListCertificateFilter) {
				OrListCertificateFilter result = new OrListCertificateFilter();
				result.addFilter(f1);
				result
						.addFilters(((OrListCertificateFilter) f2).filters);
				return result;
			} else {
				return new OrListCertificateFilter(f1, f2);
			}
		}
	}

	/**
	 * A filter that is not an OR list counts as a list of one entry, so only index 0 is valid and
	 * removing it gives NoCertificateFilter. For an OR list the result collapses. With [a,b] and
	 * index 0, the remaining b itself is returned. An emptied list becomes NoCertificateFilter,
	 * and a longer rest becomes a new OR list.
	 */
	public static IX509CertificateFilter remove(IX509CertificateFilter filter,
			int index) {
		if (filter instanceof OrListCertificateFilter) {
			if (index >= 0
					&& index < ((OrListCertificateFilter) filter).filters
							.size()) {
				List<IX509CertificateFilter> filters = ((OrListCertificateFilter) filter).filters;
				filters.remove(index);
				if (filters.size() == 1) {
					return filters.get(0);
				} else if (filters.size() == 0) {
					return new NoCertificateFilter();
				} else {
					return new OrListCertificateFilter(filters);
				}
			} else {
				throw new IndexOutOfBoundsException("index " + index
						+ " not valid"); //$NON-NLS-1$//$NON-NLS-2$
			}
		} else {
			if (index == 0) {
				return new NoCertificateFilter();
			} else {
				throw new IndexOutOfBoundsException("index " + index
						+ " not valid"); //$NON-NLS-1$//$NON-NLS-2$
			}
		}

	}

	/**
	 * The order matters, because accept stops at the first filter that accepts. Duplicate entries
	 * are kept.
	 */
	private final List<IX509CertificateFilter> filters;

	public OrListCertificateFilter() {
		super();
		filters = new ArrayList<IX509CertificateFilter>();
	}

	public OrListCertificateFilter(IX509CertificateFilter... filter) {
		super();
		filters = new ArrayList<IX509CertificateFilter>(Arrays.asList(filter));
	}

	/**
	 * Concatenates the given lists in order into a fresh list owned by this instance.
	 */
	public OrListCertificateFilter(List<IX509CertificateFilter>... filters) {
		super();
		this.filters = new ArrayList<IX509CertificateFilter>();
		for (List<IX509CertificateFilter> list : filters) {
			this.filters.addAll(list);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#accept(de
	 * .obvara.security.certificate. IX509Certificate)
	 */
	@Override
	public boolean accept(IX509Certificate certificate) {
		// An empty list accepts nothing, since the loop never returns true.
		for (IX509CertificateFilter filter : filters) {
			if (filter.accept(certificate)) {
				return true;
			}
		}
		return false;
	}

	public void addFilter(IX509CertificateFilter filter) {
		filters.add(filter);
	}

	public void addFilters(IX509CertificateFilter... filters) {
		this.filters.addAll(Arrays.asList(filters));
	}

	public void addFilters(List<IX509CertificateFilter> filters) {
		this.filters.addAll(filters);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.tools.infoset.IElementConfigurable#configure(de.obvara.
	 * tools .infoset.IElement)
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Filters nested under a filters child are read first, then direct filter children, so the
		// nested group ends up ahead in the list.
		IElement elChildren = element.element("filters"); //$NON-NLS-1$
		if (elChildren != null) {
			for (Iterator<IElement> itChildren = elChildren
					.elementIterator(); itChildren.hasNext();) {
				IElement elChild = itChildren.next();
				configureFilter(elChild);
			}
		}
		for (Iterator<IElement> itChildren = element
				.elementIterator("filter"); itChildren.hasNext();) { //$NON-NLS-1$
			IElement elChild = itChildren.next();
			configureFilter(elChild);
		}
	}

	protected void configureFilter(IElement elChild)
			throws ConfigurationException {
		try {
			IX509CertificateFilter tmpFilter = ElementTools
					.createObject(elChild, IX509CertificateFilter.class, null,
							Args.create());
			addFilter(tmpFilter);
		} catch (ObjectCreationException e) {
			// Filters created from earlier children stay in the list when a later child fails.
			throw new ConfigurationException(e);
		}
	}

	/**
	 * Returns a copy, so callers cannot change the held list through it.
	 */
	public List<IX509CertificateFilter> getFilters() {
		return new ArrayList<IX509CertificateFilter>(filters);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#isX509NonRepudiation
	 * ()
	 */
	@Override
	public boolean isX509NonRepudiation() {
		// Unlike accept, this needs every filter to agree, and an empty list reports true.
		for (IX509CertificateFilter filter : filters) {
			if (!filter.isX509NonRepudiation()) {
				return false;
			}
		}
		return true;
	}

	public void removeFilter(IX509CertificateFilter filter) {
		filters.remove(filter);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * de.obvara.tools.infoset.IElementSerializable#serialize(de.obvara.
	 * tools .infoset.IElement)
	 */
	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The class attribute records the concrete runtime type, so a subclass stores its own
		// name.
		element.setAttributeValue("class", getClass().getName()); //$NON-NLS-1$
		ElementTools.putObject(element, "filters", getFilters()); //$NON-NLS-1$
	}

}
