package com.ralneza.carwashconnector.database;

/**
 * A bonus the user's card is eligible for, as stored under users/<uid>/activeBonuses.
 */
public class ActiveBonus {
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
