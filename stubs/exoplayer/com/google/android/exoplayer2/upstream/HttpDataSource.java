// Stand-in for ExoPlayer r2.4's HttpDataSource (not served at this version): a data source over HTTP, made by its factory.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
