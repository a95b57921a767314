package de.obvara.cloudsuite.control.common;

import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.concurrent.Future;

/**
 * Base Implementation of an IControl that deals with principals.
 */
public abstract class PrincipalBasedControl
		extends DeviceControl {

	private static final long serialVersionUID = 1L;

	private static final String ARG_PRINCIPAL_FILTER = "principalFilter";

	private IX509Principal lastPrincipal;
	private String principalFilterClientExpression = null;

	private AutoSelectBehavior autoSelectBehavior = new AutoSelectBehavior();

	public PrincipalBasedControl(IActivity<?> parent, CloudSuiteRootDeviceProvider deviceProvider) {
		super(parent, deviceProvider);
	}

	/**
	 * Complement the client supplied principalFilterExpression with filter strings
	 * defined by the control itself.
	 * <p>
	 * This filter expression typically ensures that the required principal
	 * capabilities, roles and restriction are admitted.
	 *
	 * @param principalFilterExpressionBuilder the builder holding the current
	 *                                         filter expression
	 * @param expression                       use this expression to complement
	 *                                         with
	 *
	 * @return a builder that is ready for appending the compliments
	 */
	protected PrincipalFilterExpressionBuilder complementPrincipalFilterExpression(
			PrincipalFilterExpressionBuilder principalFilterExpressionBuilder, String expression) {
		// Subclasses override this to append their own required terms; the base version adds only
		// the caller's expression.
		principalFilterExpressionBuilder.append(expression);
		return principalFilterExpressionBuilder;
	}

	/**
	 * Provide a filter expression for principal selection.
	 *
	 * @param clientPrincipalFilterExpression an optional, client supplied criteria
	 *
	 * @return A filter expression that can be used to filter {@link IPrincipal}
	 *         instances from {@link IDevice}s.
	 */
	public String complementPrincipalFilterExpression(String clientPrincipalFilterExpression) {
		// Without a device application, the filter consists of the client expression alone, or is
		// empty. With application "X", the base term is "principal.supportsX".
		String complement = null;
		if (getDeviceApplication() != null) {
			complement = "principal.supports" + getDeviceApplication();
		}
		PrincipalFilterExpressionBuilder principalFilterExpressionBuilder = new PrincipalFilterExpressionBuilder(
				complement);
		return complementPrincipalFilterExpression(principalFilterExpressionBuilder, clientPrincipalFilterExpression)
				.toString();
	}

	@Override
	protected CloudSuiteRootDeviceProvider decorateDeviceProvider(CloudSuiteRootDeviceProvider deviceProvider) {
		deviceProvider = super.decorateDeviceProvider(deviceProvider);
		// The supplier is called lazily, so the provider always uses the current client filter,
		// including one set later in initializeFromArgs.
		deviceProvider.setStaticPrincipalFilterSupplier(() -> getPrincipalFilter());
		return deviceProvider;
	}

	/**
	 * @return The last principal selected for operation.
	 */
	public IX509Principal getLastPrincipal() {
		return lastPrincipal;
	}

	@Override
	public IPrincipalFilter getPrincipalFilter() {
		try {
			return PrincipalFilterTools
					.createFilter(complementPrincipalFilterExpression(principalFilterClientExpression));
		} catch (ObjectCreationException e) {
			// An expression that cannot be parsed becomes an unchecked exception, which reaches
			// any caller, including the device provider's supplier.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void initializeFromArgs() throws Exception {
		super.initializeFromArgs();

		principalFilterClientExpression = ArgTools.getString(getArgs(), ARG_PRINCIPAL_FILTER,
				principalFilterClientExpression);

		// Replacing the behavior discards any remembered single principal.
		autoSelectBehavior = isAutoSelect() ? new AutoSelectSinglePrincipal() : new AutoSelectBehavior();
	}

	@Override
	protected void onDeviceEvent(AttributeChangedEvent event) {
		super.onDeviceEvent(event);
		// available principals may have changed
		autoSelectBehavior.onDeviceEvent();
	}

	/**
	 * Use a selected principal.
	 * 
	 * @param selectedPrincipal the selected principal
	 */
	protected abstract Future<IActivity> onSelection(IPrincipal selectedPrincipal);

	/**
	 * Keep track of the last selected principal.
	 *
	 * @param principal
	 */
	public void setLastPrincipal(IX509Principal principal) {
		lastPrincipal = principal;
	}

	/**
	 * Default behavior: no automatic selection.
	 */
	private class AutoSelectBehavior {

		public void onDeviceEvent() {
		}
	}

	/**
	 * An auto method that selects when only a single principal is available.
	 *
	 */
	private class AutoSelectSinglePrincipal
			extends AutoSelectBehavior {
		private IPrincipal singlePrincipal;

		private AutoSelectSinglePrincipal() {
			super();
		}

		@Override
		public void onDeviceEvent() {
			IPrincipal firstPrincipal = null;
			IDeviceProvider<?> deviceProvider = getDeviceProvider();
			IPrincipalFilter principalFilter = getPrincipalFilter();
			// Stops at the second match; the filter is computed once per event.
			for (IDevice device : IterableTools.in(deviceProvider.listDevices(null))) {
				for (IPrincipal principal : IterableTools.in(device.listPrincipals(principalFilter))) {
					if (firstPrincipal == null) {
						firstPrincipal = principal;
					} else {
						// second principal in any case. Give up
						singlePrincipal = null;
						return;
					}
				}
			}
			if (firstPrincipal == null) {
				// no principal at all
				singlePrincipal = null;
				return;
			}
			// Uses identity, so the same principal object is not selected again on each event;
			// after a 0-or-many phase, the same principal is selected anew.
			if (singlePrincipal != firstPrincipal) {
				singlePrincipal = firstPrincipal;
				onSelection(singlePrincipal);
			}
		}
	}

	/**
	 * A simple String builder that can append compliment segments to a given
	 * string. If a segment is empty, nothing is added. If the current content is
	 * not empty, the segment is separated with a leading ' && '.
	 * <p>
	 * This is a helper class to complement filter expressions.
	 */
	protected static class PrincipalFilterExpressionBuilder {

		/**
		 * A null or empty initial value leaves the builder empty, so the first appended segment
		 * gets no " && " prefix. Appended segments are enclosed in parentheses. For example, "a"
		 * followed by "b" gives "a && (b)".
		 */
		public PrincipalFilterExpressionBuilder(String initial) {
			if (StringTools.isEmpty(initial)) {
				builder = new StringBuilder();
			} else {
				builder = new StringBuilder(initial);
			}
		}

		private final StringBuilder builder;

		public PrincipalFilterExpressionBuilder append(String expression) {
			if (!StringTools.isEmpty(expression)) {
				if (builder.length() > 0) {
					builder.append(" && ");
				}
				builder.append('(').append(expression).append(')');
			}
			return this;
		}

		@Override
		public String toString() {
			return builder.toString();
		}
	}
}
