package de.obvara.security.device.signme.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;

/**
 * Filters principals by delegating to an optional nested filter; the username is carried along but
 * accept never reads it.
 */
public class SignMePrincipalFilter implements IPrincipalFilter {

    private IPrincipalFilter principalFilter;

    private String username;

    /**
     * No-arg constructor for bean-style setup through the setters.
     */
    public SignMePrincipalFilter() {
        super();
    }

    public SignMePrincipalFilter(String username, IPrincipalFilter principalFilter) {
        super();
        this.username = username;
        this.principalFilter = principalFilter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.obvara.security.device.IPrincipalFilter#accept(de.obvara.security.device.IPrincipal)
     */
    @Override
    public boolean accept(IPrincipal principal) {
        // Without a nested filter every principal is accepted.
        if (principalFilter != null) {
            return principalFilter.accept(principal);
        }
        return true;
    }

    /**
     * Return the principalFilter.
     * 
     * @return Returns the principalFilter.
     */
    public IPrincipalFilter getPrincipalFilter() {
        return principalFilter;
    }

    /**
     * Return the username.
     * 
     * @return Returns the username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the principalFilter.
     * 
     * @param principalFilter
     *            The principalFilter to set.
     */
    public void setPrincipalFilter(IPrincipalFilter principalFilter) {
        this.principalFilter = principalFilter;
    }

    /**
     * Set the username.
     * 
     * @param username
     *            The username to set.
     */
    public void setUsername(String username) {
        this.username = username;
    }

}
