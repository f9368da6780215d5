package com.ralneza.carwashconnector.database;

/**
 * The site a history entry happened at; only its description is shown.
 */
public class Site {
    /**
     * Empty rather than null until set.
     */
    private String description = "";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
