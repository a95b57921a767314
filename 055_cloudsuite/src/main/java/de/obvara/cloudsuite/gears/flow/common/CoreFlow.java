package de.obvara.cloudsuite.gears.flow.common;

import de.obvara.aaa.authenticate.api.IAuthentication;
import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArtifact;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.ScopedResolver;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Predicate;

/**
 * The core flow represents an action call related to one or more documents.
 */
public abstract class CoreFlow extends CommonFlow {

        /**
         * Invocations currently holding resources. Access to this list is guarded by
         * synchronized(this).
         */
        private final List<ActionInvocation> invocations = new ArrayList<>();

        private List<DtoArtifact> artifacts = new ArrayList<>();

        private IAuthentication authenticationContext;

        /** explicit extra resolvers added to this flow */
        private ScopedResolver additionalResolvers = new ScopedResolver();

        /**
         * Add a resolver for custom resolution actions available through the flow.
         * 
         * @param additionalResolver
         */
        public void addAdditionalResolver(IStringEvaluator additionalResolver) {
                additionalResolvers.addResolver(additionalResolver);
        }

        /**
         * Replaces an existing artifact that equals the given one, keeping its position; otherwise
         * appends it. Any exception raised during the search, for example from equals, falls
         * through to appending.
         */
        public void addArtifact(DtoArtifact artifact) {
                try {
                        ListIterator<DtoArtifact> it = artifacts.listIterator();
                        while (it.hasNext()) {
                                DtoArtifact next = it.next();
                                if (next.equals(artifact)) {
                                        it.set(artifact);
                                        return;
                                }
                        }
                } catch (Exception e) {
                        // on failure the artifact is simply appended
                }
                artifacts.add(artifact);
        }

        public IStringEvaluator getAdditionalResolvers() {
                return additionalResolvers;
        }

        /**
         * The list of artifacts produced by this flow.
         *
         * @return The list of artifacts produced by this flow.
         */
        public List<DtoArtifact> getArtifacts() {
                return artifacts;
        }

        public IAuthentication getAuthenticationContext() {
                return authenticationContext;
        }

        /**
         * The list of {@link ActionInvocation}s currently running.
         * <p>
         * {@link ActionInvocation}s are kept for resource locking until they are
         * disposed.
         *
         * @return A copy of the list of {@link ActionInvocation}s currently running.
         */
        public List<ActionInvocation> getInvocations() {
                synchronized (this) {
                        return new ArrayList<>(invocations);
                }
        }

        /**
         * Records that the invocation holds the resource. Acquiring it again from the same
         * invocation does nothing, but acquiring it while another invocation holds it throws
         * ResourceInUseException. The check and the add happen under the same lock, so two
         * invocations cannot both claim one resource.
         */
        public void invocationAcquire(ActionInvocation invocation, Object resource) {
                synchronized (this) {
                        for (ActionInvocation current : invocations) {
                                if (current.getResources().contains(resource)) {
                                        if (current == invocation) {
                                                return;
                                        }
                                        throw new ResourceInUseException(current, resource);
                                }
                        }
                        invocation.getResources().add(resource);
                }
        }

        public void invocationBegin(ActionInvocation invocation) {
                synchronized (this) {
                        invocations.add(invocation);
                }
        }

        /**
         * Removing the invocation also releases every resource it had acquired.
         */
        public void invocationDispose(ActionInvocation invocation) {
                synchronized (this) {
                        invocations.remove(invocation);
                }
        }

        /**
         * Set a {@link DtoArtifact} in the flow results.
         * <p>
         * If an artifact with the same class or role is already set, the old value is
         * replaced. Otherwise the new artifact is added.
         *
         * @param artifact
         */
        public void setArtifact(DtoArtifact artifact) {
                // Artifacts without a role are matched by the class name of their value, and a
                // null value counts as "Void". Artifacts with a role are matched by role only, so
                // one artifact is kept per role or per value class. Only the first match is
                // replaced.
                String tmpRole = artifact.getRole();
                final Predicate<DtoArtifact> matcher;
                if (StringTools.isEmpty(tmpRole)) {
                        String tmpClass = artifact.getValue() == null ? "Void" : artifact.getValue().getClass().getName();
                        matcher = other -> {
                                String otherClass = (other.getValue() == null) ? "Void" : other.getValue().getClass().getName();
                                return LangTools.equals(tmpClass, otherClass);
                        };
                } else {
                        matcher = other -> LangTools.equals(tmpRole, other.getRole());
                }
                ListIterator<DtoArtifact> it = artifacts.listIterator();
                while (it.hasNext()) {
                        DtoArtifact next = it.next();
                        if (matcher.test(next)) {
                                it.set(artifact);
                                return;
                        }
                }
                artifacts.add(artifact);
        }

        public void setAuthenticationContext(IAuthentication authenticationContext) {
                this.authenticationContext = authenticationContext;
        }

}
