// Stand-in for MultipleImageSelect (models.Image): one picked image (id, name, file path, selected flag).
package com.darsh.multipleimageselect.models;

public class Image {

    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }
}
