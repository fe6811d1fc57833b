/*
 * A user's level: a display name, a level string and an image, where only the image has a getter.
 */
package com.bravero.ymctoc.net.model;

import com.bravero.ymsdk.net.model.BaseObject;

public class UserLevel extends BaseObject {
    private static final long serialVersionUID = 1L;

    public String displayLevelName;
    public String showLevel;
    public BaseImage image;

    public BaseImage getImage() {
        return image;
    }
}
