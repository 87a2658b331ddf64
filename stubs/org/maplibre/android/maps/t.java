// Stand-in for MapLibre's MapLibreMapOptions (the map SDK's native renderer can't run on a JVM): the map options, as plain fields in the order the parcel holds them.
package org.maplibre.android.maps;

import android.graphics.drawable.Drawable;

import org.maplibre.android.camera.CameraPosition;

public final class t {
    /** camera position */
    public CameraPosition u;
    /** debug active */
    public boolean v;
    /** compass enabled, fades facing north, gravity, margins, image */
    public boolean w;
    public boolean x;
    public int y;
    public int[] z;
    public Drawable A;
    /** logo enabled, gravity, margins */
    public boolean B;
    public int C;
    public int[] D;
    /** attribution tint colour, enabled, gravity, margins */
    public int E;
    public boolean F;
    public int G;
    public int[] H;
    /** min and max zoom, min and max pitch */
    public double I;
    public double J;
    public double K;
    public double L;
    /** rotate, scroll, horizontal scroll, tilt, zoom, double tap, quick zoom gestures */
    public boolean M;
    public boolean N;
    public boolean O;
    public boolean P;
    public boolean Q;
    public boolean R;
    public boolean S;
    /** prefetches tiles, prefetch zoom delta */
    public boolean T;
    public int U;
    /** media overlay, local ideograph font family enabled, family, families */
    public boolean V;
    public boolean W;
    public String X;
    public String[] Y;
    /** api base uri, texture mode, translucent texture surface, foreground load colour, pixel ratio, cross source collisions */
    public String Z;
    public boolean a0;
    public boolean b0;
    public int c0;
    public float d0;
    public boolean e0;

    public t() {
    }
}
