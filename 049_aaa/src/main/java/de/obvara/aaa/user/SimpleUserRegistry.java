/*
 * Hands out one user per id, creating it on first lookup and caching it for later calls.
 */
package de.obvara.aaa.user;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of {@link IUserRegistry}.
 */
public class SimpleUserRegistry implements IUserRegistry {

  private final Map<String, SimpleUser> users = new HashMap<String, SimpleUser>();

  protected SimpleUser createUser(final String id) {
    return new SimpleUser(id);
  }

  @Override
  public IUser lookupUser(final String id) {
    // Repeated ids return the same instance; createUser runs only when the id is absent.
    return this.users.computeIfAbsent(id, key -> createUser(id));
  }
}
