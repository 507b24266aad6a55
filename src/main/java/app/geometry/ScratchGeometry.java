/*
 * Bundles four reusable objects, two envelopes and two line segments by default, for geometry
 * routines to share instead of allocating.
 */
package app.geometry;

import android.content.Context;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.LineSegment;

import app.feedback.FeedbackView;

public abstract class ScratchGeometry {

    /** ScratchGeometry init */
    public ScratchGeometry() {
        this.envelopeA = new Envelope();
        this.envelopeB = new Envelope();
        this.segmentA = new LineSegment();
        this.segmentB = new LineSegment();
    }

    /**
     * This constructor fills the same Object fields with view objects, so code that casts them to
     * Envelope or LineSegment gets a ClassCastException.
     */
    public ScratchGeometry(ListView asyncDexManager, Context drawable, FeedbackView search, DrawerLayout dialog) {
        this.segmentA = asyncDexManager;
        this.envelopeA = drawable;
        this.envelopeB = search;
        this.segmentB = dialog;
    }

    public final Object segmentA;

    public final Object envelopeA;
    public final Object envelopeB;
    public final Object segmentB;

}
