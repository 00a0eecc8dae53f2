// Stand-in for Google Play services' API client: the handle GameHelper passes to Games.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
