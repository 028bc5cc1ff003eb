/*
 * Holds the inputs for one resource fetch: the zip location, the resource id and version that name
 * its install directory, and whether that location is remote. BatchFetchTask reads the fields
 * directly from within the same package.
 */
package com.talvetra.honeyapp.assets;

public class ResourceInfo {
    String url;
    String resourceId;
    int version;
    /**
     * true means url is a download URL; false means it is a path inside the app's assets.
     */
    boolean remote;

    public ResourceInfo(String url, String resourceId, int version, boolean remote) {
        this.url = url;
        this.resourceId = resourceId;
        this.version = version;
        this.remote = remote;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }
}
