// Stand-in for the newbie guide's RelativeGuide (2.x API as the app calls it; the app passes null).
package com.app.hubert.guide.model;

/** A layout placed next to a highlight; not drawn by this stand-in. */
public class RelativeGuide {
}
