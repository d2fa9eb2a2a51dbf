package com.linecorp.linesdk.api;

import android.content.Context;

/** Stand-in for the LINE SDK (served by no registry): builds the API client of a channel. */
public class LineApiClientBuilder {
    public LineApiClientBuilder(Context context, String channelId) {}

    public LineApiClient build() { return new LineApiClient(); }
}
