package de.obvara.cloudsuite.gears.devicecontrol.service;

/**
 * A request to add a filter expression to a pool device.
 */
public class RequestAddFilterExpression {

    /**
     * The expression text is carried as given.
     */
    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

}
