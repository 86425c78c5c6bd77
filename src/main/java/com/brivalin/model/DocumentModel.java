package com.brivalin.model;

/**
 * A document image (its full-size URL) with the name shown for it.
 */
public class DocumentModel {

    private String image;
    private String name;

    public DocumentModel(String image, String name, boolean isSelected) {
        this.image = image;
        this.name = name;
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
}
