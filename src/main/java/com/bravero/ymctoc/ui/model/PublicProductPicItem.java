package com.bravero.ymctoc.ui.model;

import com.bravero.ymctoc.ui.widget.UploadCardPhotoItemView;

import java.io.Serializable;

/**
 * A picture being published: path (local file, from the album when fromWhere is 2), url and
 * imageUrl (a picture already on the server, fromWhere 3), the compressed copy and the upload
 * token. uploadState: -1 waiting, 0 uploading, 1 uploaded, 2 failed.
 */
public class PublicProductPicItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public String url;
    public String imageUrl;
    public String compressPath;
    public byte[] data;
    public int fromWhere;
    public boolean isNeedComp;
    public boolean hasCompared;
    public int degree;
    public int picWidth;
    public int picHeight;
    public int picCompressWidth;
    public int picCompressHeight;
    public int uploadState = -1;
    public String token;
    public UploadCardPhotoItemView.PhotoType photoType;
}
