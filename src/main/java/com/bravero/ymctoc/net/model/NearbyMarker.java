/*
 * Describes one map marker for nearby products: product id, image, location, point of interest,
 * product count and picture flags, each with a plain getter and setter. Equality and hashing use
 * only the inherited id. Two markers with the same id therefore match in sets and maps whatever
 * their other fields hold, and two markers whose ids are both null are equal.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class NearbyMarker extends BaseObject {
    private static final long serialVersionUID = 5873840836450437506L;
    /**
     * Starts as an empty string, so getProductId returns non-null until setProductId is given
     * null.
     */
    private String productId = "";
    private BaseImage image;
    private NearbyLocationModel location;
    private BasePoi poi;
    private int productCount;
    /**
     * Boxed, so besides true and false it reads null when never set.
     */
    private Boolean isShowPicture;
    private boolean pictureLoaded = false;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance is never equal to a NearbyMarker even
        // with the same id.
        if (getClass() != obj.getClass())
            return false;
        NearbyMarker other = (NearbyMarker) obj;
        if (this.id == null) {
            if (other.id != null)
                return false;
        } else if (!this.id.equals(other.id))
            return false;
        return true;
    }

    public BaseImage getImage() {
        return image;
    }

    public Boolean getIsShowPicture() {
        return isShowPicture;
    }

    public NearbyLocationModel getLocation() {
        return location;
    }

    public boolean getPictureLoaded() {
        return pictureLoaded;
    }

    public BasePoi getPoi() {
        return poi;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Mirrors equals by hashing only id: a null id gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    public void setImage(BaseImage photoImage) {
        this.image = photoImage;
    }

    public void setIsShowPicture(Boolean isShowPicture) {
        this.isShowPicture = isShowPicture;
    }

    public void setLocation(NearbyLocationModel location) {
        this.location = location;
    }

    public void setPictureLoaded(boolean pictureLoaded) {
        this.pictureLoaded = pictureLoaded;
    }

    public void setPoi(BasePoi poi) {
        this.poi = poi;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
