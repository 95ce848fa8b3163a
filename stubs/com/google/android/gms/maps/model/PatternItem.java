// Stand-in for Google Play services maps' PatternItem: one element of a dashed polyline pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
}
