/*
 * Finds segment pairs whose bounding boxes may overlap, either between two coordinate sections or
 * against one query envelope, by halving index ranges recursively. Each range is boxed by its
 * first and last coordinate only. A range of one segment is handed to the visitor object passed
 * in. Callers supply scratch objects whose envelope fields are reused across the whole recursion.
 */
package app.geometry;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import app.geo.tree.ButtonClickListener;

import geometry.segment.SegmentSequence;
import geometry.segment.StreamUtils;

/**
 * Section [start, end] of a coordinate array, queried by recursive halving
 * and pruned by segment envelopes.
 */
public final class CoordinateTree {

    public final Coordinate[] coords;
    /**
     * start and end are inclusive coordinate indices, so the section holds end - start segments.
     */
    public final int start;
    public final int end;
    public Envelope envelope = null;
    public Object visitor = null;
    public int cacheKey;

    public CoordinateTree(Coordinate[] coords, int start, int end, SegmentSequence visitor) {
        this.coords = coords;
        this.start = start;
        this.end = end;
        this.visitor = visitor;
    }

    public final void findIntersectingPairs(
            int startI, int endI
            , CoordinateTree tree
            , int startJ, int endJ
            , StreamUtils scratch) {

        Coordinate c11 = this.coords[startI];
        Coordinate c12 = this.coords[endI];
        Coordinate c21 = tree.coords[startJ];
        Coordinate c22 = tree.coords[endJ];

        // The pair is reported only when both ranges are a single segment, and the envelopes are
        // not tested at this level.
        if ((endI - startI == 1)
                && (endJ - startJ == 1)) {
            scratch.visitPair(this, startI, tree, startJ);
        } else {
            // Every call overwrites the scratch envelopes, but the intersection result is read
            // before recursing, so deeper calls reinitialising them do no harm.
            Envelope envelopeA = (Envelope)scratch.envelopeA;
            envelopeA.init(c11, c12);
            Envelope envelopeB = (Envelope)scratch.envelopeB;
            envelopeB.init(c21, c22);
            boolean isIntersecting = envelopeA.intersects(envelopeB);
            if (!isIntersecting)
                return;

            // Both halves share the midpoint, e.g. 0..5 splits into 0..2 and 2..5. A one-segment
            // range such as 3..4 gives midpoint 3, so its first half is skipped and it stays whole
            // while the other side keeps splitting.
            int commonStartNode = (startI + endI) / 2;
            int commonStartNode2 = (startJ + endJ) / 2;

            if (startI < commonStartNode) {
                if (startJ < commonStartNode2)
                    findIntersectingPairs(startI, commonStartNode, tree, startJ, commonStartNode2, scratch);
                if (commonStartNode2 < endJ)
                    findIntersectingPairs(startI, commonStartNode, tree, commonStartNode2, endJ, scratch);
            }

            if (commonStartNode < endI) {
                if (startJ < commonStartNode2)
                    findIntersectingPairs(commonStartNode, endI, tree, startJ, commonStartNode2, scratch);
                if (commonStartNode2 < endJ)
                    findIntersectingPairs(commonStartNode, endI, tree, commonStartNode2, endJ, scratch);
            }
        }
    }

    public final void queryIntersecting(Envelope envelope, int start, int end, ButtonClickListener operation) {

        Coordinate c1 = this.coords[start];
        Coordinate c2 = this.coords[end];

        Envelope envelopeA = (Envelope) operation.envelope;
        envelopeA.init(c1, c2);

        // Leaves go to visitSegment without a test against envelope; only longer ranges are
        // pruned.
        if ((end - start) == 1) {
            operation.visitSegment(this, start);
            return;
        }

        if (!envelope.intersects(envelopeA))
            return;

        int commonStartNode = (start + end) / 2;

        if (start < commonStartNode)
            queryIntersecting(envelope, start, commonStartNode, operation);

        if (commonStartNode < end)
            queryIntersecting(envelope, commonStartNode, end, operation);
    }

    /**
     * Built once from the start and end coordinates and then cached, so later changes to those
     * coordinates are not reflected.
     */
    public final Envelope getEnvelope() {
        if (this.envelope == null) {
            Coordinate p0 = this.coords[this.start];
            Coordinate p1 = this.coords[this.end];
            this.envelope = new Envelope(p0, p1);
        }
        return envelope;
    }
}
