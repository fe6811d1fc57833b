/*
 * Carries a version-check reply, an update type and a URL, as plain fields with public accessors
 * and no validation.
 */
package com.bravero.ymctoc.net.http.response;

public class VersionResult extends BaseResponse {
    private static final long serialVersionUID = 6205637857877932409L;

    public static final int DONT_UPDATE = 0;
    public static final int NEED_UPDATE = 1;
    public static final int FORCE_UPDATE = 2;

    /**
     * Meant to be compared against DONT_UPDATE, NEED_UPDATE or FORCE_UPDATE, but the setter stores
     * any int as given.
     */
    public int updateType;
    public String url;

    public int getUpdateType() {
        return updateType;
    }

    public String getUrl() {
        return url;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
