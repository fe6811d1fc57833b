/*
 * Bundles an image, its position rectangle and a scale type so they can be passed through a
 * Parcel. writeToParcel and the Parcel constructor must read and write the fields in the same
 * order: image, rect, then scale type. CREATOR rebuilds instances through that constructor.
 */
package com.bravero.ymctoc.ui.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView.ScaleType;

import com.bravero.ymctoc.net.model.BaseImage;

public class ImageInfo implements Parcelable {
    /**
     * Written as a Serializable, so the object held here must serialize for parceling to work.
     */
    private BaseImage image; // 图片
    private Rect rect; // 位置
    private ScaleType scaleType;


    public ImageInfo() {

    }


    public ImageInfo(BaseImage image, Rect rect, ScaleType scaleType) {
        this.image = image;
        this.rect = rect;
        this.scaleType = scaleType;
    }

    public BaseImage getImage() {
        return image;
    }

    public void setImage(BaseImage image) {
        this.image = image;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public ScaleType getType() {
        return scaleType;
    }

    public void setType(ScaleType type) {
        this.scaleType = type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.image);
        dest.writeParcelable(this.rect, flags);
        // A null scale type is stored as -1; any other value is stored as its ordinal, which
        // relies on ScaleType having the same order when read back.
        dest.writeInt(this.scaleType == null ? -1 : this.scaleType.ordinal());
    }


    protected ImageInfo(Parcel in) {
        this.image = (BaseImage) in.readSerializable();
        this.rect = in.readParcelable(Rect.class.getClassLoader());
        int tmpScaleType = in.readInt();
        // -1 restores null; any other int indexes ScaleType.values().
        this.scaleType = tmpScaleType == -1 ? null : ScaleType.values()[tmpScaleType];
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {

        // CREATOR's overrides delegate to these two helpers, which call the Parcel constructor and
        // allocate the array.
        public ImageInfo createImageInfo(Parcel parcel) {
            return new ImageInfo(parcel);
        }

        public ImageInfo[] createImageInfoArray(int len) {
            return new ImageInfo[len];
        }

        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return createImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return createImageInfoArray(size);
        }
    };

}
