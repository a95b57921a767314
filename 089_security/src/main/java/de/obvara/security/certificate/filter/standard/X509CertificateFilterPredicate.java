package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.CommonX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * A binary predicate combining two certificate {@link IX509CertificateFilter}
 * operands. Null operands are allowed.
 * 
 */
abstract public class X509CertificateFilterPredicate extends
		CommonX509CertificateFilter implements IElementSerializable,
		IElementConfigurable {
	private IX509CertificateFilter op1;
	private IX509CertificateFilter op2;

	/**
	 * Restore an instance of an {@link X509CertificateFilterPredicate} from a
	 * previously serialized element.
	 * 
	 * @param factory
	 * 
	 * @see de.obvara.tools.infoset.IElementSerializable#serialize(IElement)
	 */
	protected X509CertificateFilterPredicate(IFactory factory) {
		// Leaves both operands null until configure or the setters provide them.
		super(factory);
	}

	/**
	 * Build a chained filter from both selectors.
	 * 
	 * @param op1
	 *            A non <code>null</code> operand of type
	 *            {@link IX509CertificateFilter}
	 * @param op2
	 *            A non <code>null</code> operand of type
	 *            {@link IX509CertificateFilter}
	 */
	protected X509CertificateFilterPredicate(IX509CertificateFilter op1,
			IX509CertificateFilter op2) {
		this((IFactory) null);
		this.op1 = op1;
		this.op2 = op2;
	}

	/**
	 * Create the operands from the first two "filter" child elements.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Only the first two "filter" children are read; more are ignored, and fewer leave the
		// remaining operands unchanged.
		try {
			Iterator<IElement> it = element.elementIterator("filter");

			if (it.hasNext()) {
				IElement childElement = it.next();
				IX509CertificateFilter tempFilter = ElementTools
						.createObject(childElement,
								IX509CertificateFilter.class, null, Args
										.create());
				setOp1(tempFilter);
			}
			if (it.hasNext()) {
				IElement childElement = it.next();
				IX509CertificateFilter tempFilter = ElementTools
						.createObject(childElement,
								IX509CertificateFilter.class, null, Args
										.create());
				setOp2(tempFilter);
			}
		} catch (ObjectCreationException e) {
			// Creation failures of a child filter are reported as configuration errors.
			throw new ConfigurationException(e);
		}
	}

	public IX509CertificateFilter getOp1() {
		return op1;
	}

	public IX509CertificateFilter getOp2() {
		return op2;
	}

	@Override
	public boolean isX509NonRepudiation() {
		// A null operand contributes false; the predicate requests non-repudiation if either
		// operand does.
		return (getOp1() != null && getOp1().isX509NonRepudiation())
				|| (getOp2() != null && getOp2().isX509NonRepudiation());
	}

	/**
	 * Write the factory or class and each operand as a "filter" child element.
	 */
	@Override
	public void serialize(IElement element)
			throws ElementSerializationException {
		// A factory id is preferred over the class name so that restoring goes through the same
		// factory.
		if (getFactory() != null) {
			element.setAttributeValue("factory", getFactory().getId());
		} else {
			element.setAttributeValue("class", getClass().getName());
		}
		// serialize operands
		IX509CertificateFilter operand = getOp1();
		// A null operand writes no child; since configure fills operands in order, a null first
		// operand with a non-null second one comes back as the first operand.
		if (operand != null) {
			IElement operandElement = element.newElementMapped("filter");
			// An operand that is neither element serializable nor backed by a serializing factory
			// still gets an empty "filter" child.
			if (operand instanceof IElementSerializable) {
				((IElementSerializable) operand).serialize(operandElement);
			} else if (operand instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) operand).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(operand,
							operandElement);
				}
			}
		}
		operand = getOp2();
		if (operand != null) {
			IElement operandElement = element.newElementMapped("filter");
			if (operand instanceof IElementSerializable) {
				((IElementSerializable) operand).serialize(operandElement);
			} else if (operand instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) operand).getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(operand,
							operandElement);
				}
			}
		}
	}

	/**
	 * Set the first operand of the predicate.
	 * 
	 * @param op1
	 */
	public void setOp1(IX509CertificateFilter op1) {
		this.op1 = op1;
	}

	/**
	 * Set the second operand of the predicate.
	 * 
	 * @param op2
	 */
	public void setOp2(IX509CertificateFilter op2) {
		this.op2 = op2;
	}
}
