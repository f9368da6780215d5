package com.ralneza.carwashconnector;

/**
 * One row of the profile list: its text, the id ProfileFragment switches on, and the index of its
 * icon in ProfileItemsAdapter.
 */
public class ButtonItem {
    private String name = "";
    private String description = "";
    /**
     * Until set, id and image are -1, and name and description are empty strings rather than null.
     */
    private int id = -1;
    private int image = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
