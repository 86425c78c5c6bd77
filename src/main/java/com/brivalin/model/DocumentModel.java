package com.brivalin.model;

/**
 * A document image (its full-size URL) with the name shown for it, and whether it is the one
 * selected on the documents screen.
 */
public class DocumentModel {

    private String image;
    private String name;
    private boolean isSelected;

    public DocumentModel(String image, String name, boolean isSelected) {
        this.image = image;
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
