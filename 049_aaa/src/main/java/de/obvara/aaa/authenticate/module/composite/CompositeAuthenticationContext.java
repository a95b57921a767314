/*
 * Runs a list of authentication contexts one after another as a single authentication.
 * basicAuthenticate starts from a completed conversation and, for each context in list order,
 * composes that context's authenticate call onto the previous step, so each module starts only
 * after the one before it completes. Deauthentication calls each context in the same order, then
 * the superclass. Contexts are added through addAuthenticationContext before authenticating.
 */
package de.obvara.aaa.authenticate.module.composite;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationEvidence;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationContext;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationModule;
import de.obvara.aaa.authenticate.impl.CommonAuthenticationState;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

/**
 * A simple {@link IAuthenticationContext} for chained authentication.
 * <p>
 * Note that we assume a successful authentication if and only if all chained
 * module authentications have returned successfully. We do not analyze the
 * {@link IAuthenticationEvidence} objects of the chained contexts.
 */
public class CompositeAuthenticationContext extends CommonAuthenticationContext {

  private final List<IAuthenticationContext> authenticationContexts = new ArrayList<>();

  public CompositeAuthenticationContext(CommonAuthenticationModule authenticationModule, Subject subject) {
    super(authenticationModule, subject);
  }

  protected void addAuthenticationContext(IAuthenticationContext context) {
    authenticationContexts.add(context);
  }

  @Override
  protected IConversation<CommonAuthenticationState> basicAuthenticate(IArgs authenticationArgs) {
    IConversation<CommonAuthenticationState> conversation = Conversation.completed(null);
    for (IAuthenticationContext context : getAuthenticationContexts()) {
      // With contexts A and B, the chain becomes completed(null), then A.authenticate, then
      // B.authenticate, each step waiting for the previous one.
      conversation = conversation.thenCompose(state -> {
        IConversation<Void> moduleConversation = context.authenticate(authenticationArgs);
        // The module's Void result is replaced by a null state, which is the state this chain
        // passes on.
        return moduleConversation.thenApply(ignore -> (CommonAuthenticationState) null);
      });
    }
    return conversation;
  }

  @Override
  protected void basicDeauthenticate() {
    for (IAuthenticationContext context : getAuthenticationContexts()) {
      context.deauthenticate();
    }
    super.basicDeauthenticate();
  }

  @Override
  protected IAuthenticationEvidence createAuthenticationEvidence(
      CommonAuthenticationState authenticationState) {
    return null;
  }

  public List<IAuthenticationContext> getAuthenticationContexts() {
    return authenticationContexts;
  }

  @Override
  public CompositeAuthenticationModule getAuthenticationModule() {
    return (CompositeAuthenticationModule) super.getAuthenticationModule();
  }

}
