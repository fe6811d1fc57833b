package com.bravero.ymctoc.ui.model;

import java.io.Serializable;

/**
 * A picture of the phone's gallery, or a folder of pictures (fileName the folder's name, fileSize
 * the number of pictures in it).
 */
public class PicFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long dbId;
    public String fileName;
    public String filePath;
    public String folderPath;
    public int fileSize;
    public long ModifiedDate;
    public int orientation;
    public int picWidth;
    public int picHeight;
    public String compressPath;
    public boolean iSelected;
}
