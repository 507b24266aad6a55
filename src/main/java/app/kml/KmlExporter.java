/*
 * Writes a list of features as a KML document and also holds a set of static geometry helpers and
 * small framework callbacks. exportToFile writes the XML header, the first feature's layer name
 * and description, and Style elements: collectSymbolIds gathers the ids and buildStyleXml renders
 * them. It then writes one Placemark per feature, with its geometry markup from geometryToKml,
 * followed by the closing tags. The geometry helpers cover splitting edges into edge ends, segment
 * distances, ring orientation and point location, an orientation determinant with an
 * extended-precision fallback, and a signed ring area. The remaining methods create ViewModels
 * reflectively, classify text direction and update card padding.
 */
package app.kml;

import app.files.FileChecker;
import app.export.Exporter;
import app.geo.tree.ObjectHolder;
import app.photo.metadata.PhotoLayerManager;

import android.graphics.drawable.Drawable;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import bytes.ByteString;

import card.RoundedDrawable;
import card.ShadowMetrics;

import java.nio.charset.StandardCharsets;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import core.DirectionAlgorithm;
import core.DirectionHeuristic;
import core.DirectionHeuristics;
import com.vividsolutions.jts.algorithm.RayCrossingCounter;

import es.vellanor.ita.crtcyl.client.map.style.BasicStroke;
import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.client.map.style.SymbologyFactory;
import es.vellanor.ita.crtcyl.core.model.DataField;
import es.vellanor.ita.crtcyl.core.model.EntityData;
import es.vellanor.ita.crtcyl.core.model.Feature;
import es.vellanor.ita.crtcyl.core.model.Table;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;
import es.vellanor.ita.crtcyl.util.FileUtils2;
import es.vellanor.ita.crtdrd.client.ui.dialog.layer.AddNewVectorialLayerActivityDialog;

import androidx.lifecycle.viewmodel.CreationExtras;

import graph.EdgeEnd;
import graph.EdgeIntersection;
import com.vividsolutions.jts.geomgraph.Label;
import graph.GraphEdge;
import graph.GraphNode;

import precision.DoubleDouble;
import precision.PrecisionSettings;

import app.dialog.FragmentHelpers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class KmlExporter implements ViewModelProvider.Factory, DirectionAlgorithm, Exporter, FileChecker {
    /**
     * Assigned lazily by getInstance, and separate from the eagerly built instances below.
     */
    public static KmlExporter instance;
    public static KmlExporter fallbackInstance;
    /**
     * Each of these four fields holds its own object, created when the class loads, so they are
     * never the same instance as each other or as the lazy one.
     */
    public static final KmlExporter defaultInstance = new KmlExporter();
    public static final KmlExporter exporterInstance = new KmlExporter();
    public static final KmlExporter geometryInstance = new KmlExporter();
    public static final KmlExporter helperInstance = new KmlExporter();

    public KmlExporter() {
    }

    /**
     * The RecyclerView argument is not stored, so this constructor leaves the object in the same
     * state as the no-argument one.
     */
    public KmlExporter(RecyclerView recyclerView) {
    }

    // Splits each edge at its intersections and collects the edge ends on both sides of each one
    public static ArrayList computeEdgeEnds(Iterator edges) {
        ArrayList list = new ArrayList<>();
        while (edges.hasNext()) {
            GraphEdge edge = (GraphEdge) edges.next();
            ObjectHolder intersections = edge.intersections;
            // The endpoints are added to the intersection list before it is iterated, so whatever
            // addEndpoints inserts takes part in the walk below.
            intersections.addEndpoints();
            Iterator iterator = intersections.iterator();
            // An edge whose list is still empty adds no edge ends.
            if (!iterator.hasNext()) {
                continue;
            }
            EdgeIntersection current = (EdgeIntersection) iterator.next();
            EdgeIntersection previous = null;
            // Keeps a sliding window of previous, current and next. After the last intersection,
            // one more pass runs with next null, and the loop ends once current itself becomes
            // null.
            while (true) {
                EdgeIntersection next;
                if (iterator.hasNext()) {
                    next = (EdgeIntersection) iterator.next();
                } else {
                    next = null;
                }
                if (current != null) {
                    double distance = current.distance;
                    Coordinate[] coordinates = edge.coordinates;
                    Coordinate coordinate = current.coordinate;
                    int segmentIndex = current.segmentIndex;
                    // This block builds the end that points back along the edge. It is skipped
                    // when the intersection sits exactly on the first vertex, because nothing lies
                    // before it.
                    previousEnd: {
                        int index;
                        // A zero distance means the intersection lies on vertex segmentIndex, so
                        // the backward end aims at the vertex before it. For example, segmentIndex
                        // 3 with distance 0 uses coordinates[2], while segmentIndex 3 with
                        // distance 0.5 uses coordinates[3].
                        if (distance == 0.0) {
                            if (segmentIndex == 0) {
                                break previousEnd;
                            }
                            index = segmentIndex - 1;
                        } else {
                            index = segmentIndex;
                        }
                        Coordinate other = coordinates[index];
                        // When the previous intersection lies at or beyond that vertex, the end is
                        // shortened to point at the previous intersection, so it never reaches
                        // past a neighbouring node.
                        if (previous != null && previous.segmentIndex >= index) {
                            other = previous.coordinate;
                        }
                        // The backward end runs against the edge's direction, so it gets a flipped
                        // copy of the label. The forward end keeps an unflipped copy, and both are
                        // copies so the edge's own label is not changed.
                        Label label = new Label(edge.label);
                        label.flip();
                        list.add(new EdgeEnd(edge, coordinate, other, label));
                    }
                    int index = segmentIndex + 1;
                    if (index < coordinates.length || next != null) {
                        // The forward end aims at the vertex after the segment, or at the next
                        // intersection when that intersection lies on the same segment.
                        Coordinate other = coordinates[index];
                        if (next != null && next.segmentIndex == segmentIndex) {
                            other = next.coordinate;
                        }
                        list.add(new EdgeEnd(edge, coordinate, other, new Label(edge.label)));
                    }
                }
                if (current == null) {
                    break;
                }
                // Moves the window forward by one intersection.
                previous = current;
                current = next;
            }
        }
        return list;
    }

    /**
     * Returns the shortest distance between segment coordinate–intersection (AB) and segment
     * coordinate2–coordinate3 (CD). It is 0 when they cross, and otherwise the smallest
     * endpoint-to-segment distance. Degenerate segments are reduced to point-to-segment distances
     * first.
     */
    public static double segmentToSegmentDistance(Coordinate coordinate, Coordinate intersection,
            Coordinate coordinate2, Coordinate coordinate3) {
        if (coordinate.equals(intersection)) {
            return pointToSegmentDistance(coordinate, coordinate2, coordinate3);
        }
        if (coordinate2.equals(coordinate3)) {
            return pointToSegmentDistance(coordinate3, coordinate, intersection);
        }
        int separate;
        // Only segments whose bounding boxes overlap can cross, so the exact crossing test runs
        // only in that case.
        if (Envelope.intersects(coordinate, intersection, coordinate2, coordinate3)) {
            double x = intersection.x;
            double x1 = coordinate.x;
            double y = coordinate3.y;
            double y1 = coordinate2.y;
            double y2 = intersection.y;
            double y3 = coordinate.y;
            double x2 = coordinate3.x;
            double x4 = coordinate2.x;
            // The denominator is the cross product of the two direction vectors. Zero means the
            // segments are parallel, and the code then uses endpoint distances.
            double denominator = (y - y1) * (x - x1) - (x2 - x4) * (y2 - y3);
            if (denominator != 0.0) {
                // r and s are the positions of the crossing point along AB and CD. Both must lie
                // in [0,1] for a real crossing. For example, A(0,0) B(2,2) C(0,2) D(2,0) gives a
                // denominator of -8, with r = -4/-8 = 0.5 and s = 0.5, so the distance is 0.
                double r = ((x - x1) * (y3 - y1) - (y2 - y3) * (x1 - x4)) / denominator;
                double s = ((x2 - x4) * (y3 - y1) - (y - y1) * (x1 - x4)) / denominator;
                if (!(s < 0.0) && !(s > 1.0) && !(r < 0.0) && !(r > 1.0)) {
                    separate = 0;
                } else {
                    separate = 1;
                }
            } else {
                separate = 1;
            }
        } else {
            separate = 1;
        }
        // For segments that do not cross, the nearest pair always includes an endpoint, so the
        // minimum of the four endpoint-to-segment distances is the answer.
        if (separate != 0) {
            double distance1 = pointToSegmentDistance(coordinate, coordinate2, coordinate3);
            double distance2 = pointToSegmentDistance(intersection, coordinate2, coordinate3);
            double distance3 = pointToSegmentDistance(coordinate2, coordinate, intersection);
            double distance4 = pointToSegmentDistance(coordinate3, coordinate, intersection);
            int mode = PrecisionSettings.MODE;
            if (distance2 < distance1) {
                distance1 = distance2;
            }
            if (!(distance3 < distance1)) {
                distance3 = distance1;
            }
            return !(distance4 < distance3) ? distance3 : distance4;
        }
        return 0.0;
    }

    /**
     * Projects the point onto the segment's line. r is the projection's position from start (0) to
     * end (1), and projections outside that range snap to the nearer endpoint.
     */
    public static double pointToSegmentDistance(Coordinate point, Coordinate start, Coordinate end) {
        double x = start.x;
        double x1 = end.x;
        // A zero-length segment would give a zero lengthSquared and divide by zero below, so the
        // plain point distance is returned.
        if (x == x1 && start.y == end.y) {
            return point.distance(start);
        }
        double dx = (x1 - x) * (x1 - x);
        double y = end.y;
        double y1 = start.y;
        double lengthSquared = (y - y1) * (y - y1) + dx;
        double x2 = point.x;
        double y2 = point.y;
        double r = ((y - y1) * (y2 - y1) + (x1 - x) * (x2 - x)) / lengthSquared;
        if (r <= 0.0) {
            return point.distance(start);
        }
        if (r >= 1.0) {
            return point.distance(end);
        }
        // abs is the absolute cross product divided by the squared length. Multiplying it by the
        // length gives the perpendicular distance. For example, start(0,0), end(4,0) and
        // point(2,3) give lengthSquared 16, r 0.5 and abs 12/16, so the result is 4 × 0.75 = 3.
        double abs = Math.abs(((x1 - x) * (y1 - y2) - (y - y1) * (x - x2)) / lengthSquared);
        return Math.sqrt(lengthSquared) * abs;
    }

    /**
     * Encodes text as UTF-8 and keeps text as the ByteString's utf8 field.
     */
    public static ByteString wrapAsBytes(String text) {
        com.vividsolutions.jts.util.MixedHelpers.checkNotNullParameter(text, "<this>");
        Object empty = ByteString.EMPTY;
        // Characters outside ASCII take several bytes, so the byte count can exceed the string
        // length; for example, "é" becomes two bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        ByteString byteString = new ByteString(bytes);
        byteString.utf8 = text;
        return byteString;
    }

    /**
     * Renders one KML Style element per symbol id and concatenates them. The order follows HashSet
     * iteration, so it is not fixed. Ids whose style is neither a polygon nor a line style add
     * nothing.
     */
    public static String buildStyleXml(HashSet symbolIds, SymbologyFactory factory) {
        String styles = "";
        for (String symbolId : (HashSet<String>) symbolIds) {
            Style2D style = factory.getStyle(symbolId);
            String styleXml;
            if (style instanceof PolygonStyle) {
                PolygonStyle polygonStyle = (PolygonStyle) style;
                if (polygonStyle != null) {
                    String fillColor = toKmlColor((Integer) polygonStyle.getFillColor());
                    String lineColor = toKmlColor((Integer) polygonStyle.getColor());
                    float lineWidth = ((BasicStroke) polygonStyle.getStroke()).getLineWidth();
                    // A polygon style is written only with both colors and a positive stroke
                    // width. Otherwise the id is skipped and no Style with that id appears in the
                    // output.
                    if (fillColor != null && lineColor != null && lineWidth > 0.0F) {
                        // Tags are appended in the order Style with the id, LineStyle, width, line
                        // color, closing LineStyle, PolyStyle, fill color, closing PolyStyle and
                        // closing Style.
                        String opening = FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderTriple("<Style id=\"", symbolId, "\">")), "<LineStyle>"));
                        String withWidth = FragmentHelpers.appendSystemProperty("line.separator",
                                new StringBuilder().append(opening).append("<width>").append(lineWidth).append("</width>"));
                        String withLine = FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                new StringBuilder().append(withWidth).append("<color>").append(lineColor).append("</color>")),
                                "</LineStyle>")), "<PolyStyle>"));
                        styleXml = FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                new StringBuilder().append(withLine).append("<color>").append(fillColor).append("</color>")),
                                "</PolyStyle>")), "</Style>"));
                    } else {
                        styleXml = null;
                    }
                } else {
                    styleXml = null;
                }
            } else if (style instanceof LineStyle) {
                LineStyle lineStyle = (LineStyle) style;
                if (lineStyle != null) {
                    String lineColor = toKmlColor((Integer) lineStyle.getColor());
                    float lineWidth = ((BasicStroke) lineStyle.getStroke()).getLineWidth();
                    // A line style has no fill, so it needs only a color and a positive width. It
                    // produces a Style holding just a LineStyle.
                    if (lineColor != null && lineWidth > 0.0F) {
                        String opening = FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderTriple("<Style id=\"", symbolId, "\">")), "<LineStyle>"));
                        String withWidth = FragmentHelpers.appendSystemProperty("line.separator",
                                new StringBuilder().append(opening).append("<width>").append(lineWidth).append("</width>"));
                        styleXml = FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                new StringBuilder().append(withWidth).append("<color>").append(lineColor).append("</color>")),
                                "</LineStyle>")), "</Style>"));
                    } else {
                        styleXml = null;
                    }
                } else {
                    styleXml = null;
                }
            } else {
                styleXml = null;
            }
            if (styleXml != null) {
                styles = styles + styleXml;
            }
        }
        return styles;
    }

    /**
     * Returns the distinct symbol ids of the features' layers. The set ensures each style is
     * rendered once, even when many features share a layer. A null list gives an empty set, and
     * features without a layer or id are skipped.
     */
    public static HashSet collectSymbolIds(List features) {
        HashSet set = new HashSet<>();
        if (features == null) {
            return set;
        }
        for (Feature feature : (List<Feature>) features) {
            Table layer = feature.getLayer();
            if (layer != null) {
                String symbId = layer.getSymbId();
                if (symbId != null) {
                    set.add(symbId);
                }
            }
        }
        return set;
    }

    /**
     * The method is synchronized, so concurrent first calls create only one lazy instance.
     */
    public static synchronized KmlExporter getInstance() {
        if (instance == null) {
            instance = new KmlExporter();
        }
        return instance;
    }

    // Reorders an ARGB color into the aabbggrr form used by KML
    public static String toKmlColor(int color) {
        // 0xFF112233 (alpha FF, red 11, green 22, blue 33) formats as FF112233 and is reordered to
        // FF332211. The substrings assume eight hex digits, which %08X always gives.
        String hex = String.format("%08X", Integer.valueOf(color & ~0));
        return hex.substring(0, 2) + hex.substring(6) + hex.substring(4, 6) + hex.substring(2, 4);
    }

    /**
     * Decides whether a closed ring runs counter-clockwise by looking at the turn made at its
     * highest vertex. The last coordinate repeats the first, so pointCount counts the distinct
     * positions.
     */
    public static boolean isCounterClockwise(Coordinate[] coordinates) {
        int length = coordinates.length;
        boolean result = true;
        int pointCount = length - 1;
        // A closed ring needs at least four coordinates, which means three distinct vertices,
        // before a turn can be measured.
        if (pointCount < 3) {
            throw new IllegalArgumentException("Ring has fewer than 4 points, so orientation cannot be determined");
        }
        Coordinate highest = coordinates[0];
        int highIndex = 0;
        for (int i = 1; i <= pointCount; i++) {
            Coordinate candidate = coordinates[i];
            if (candidate.y > highest.y) {
                highIndex = i;
                highest = candidate;
            }
        }
        int previousIndex = highIndex;
        do {
            // Steps backward, wrapping to the last distinct index, past any copies of the highest
            // point. This way the neighbour used is a different position.
            if (--previousIndex < 0) {
                previousIndex = pointCount;
            }
        } while (coordinates[previousIndex].equals2D(highest) && previousIndex != highIndex);
        int nextIndex = highIndex;
        do {
            // The modulo keeps the forward step within the distinct points. With five coordinates
            // (pointCount 4), index 3 steps to 0 and never to the closing duplicate.
            nextIndex = (nextIndex + 1) % pointCount;
        } while (coordinates[nextIndex].equals2D(highest) && nextIndex != highIndex);
        Coordinate previous = coordinates[previousIndex];
        Coordinate next = coordinates[nextIndex];
        // If a neighbour coincides with the top, or the two neighbours coincide, no turn can be
        // measured, and the ring is reported as not counter-clockwise.
        if (!previous.equals2D(highest) && !next.equals2D(highest) && !previous.equals2D(next)) {
            int orientation = orientationIndex(previous, highest, next);
            // A positive orientation is a left turn at the top, meaning counter-clockwise. For a
            // flat, collinear top, the result is true only when previous lies to the right of
            // next.
            return (orientation == 0 ? !(previous.x > next.x) : orientation <= 0) ? false : result;
        }
        return false;
    }

    public static boolean isInteriorOrBoundary(Coordinate coordinate, Coordinate[] coordinates) {
        // In JTS location codes, 2 is exterior, so both interior (0) and boundary (1) count as
        // inside.
        return locatePointInRing(coordinate, coordinates) != 2;
    }

    public static int locatePointInRing(Coordinate coordinate, Coordinate[] coordinates) {
        RayCrossingCounter counter = new RayCrossingCounter(coordinate);
        // Feeds every ring segment to the counter. It stops early once the point is found on a
        // segment, because the boundary result cannot change after that.
        for (int i = 1; i < coordinates.length; i++) {
            counter.countSegment(coordinates[i], coordinates[i - 1]);
            if (counter.isOnSegment()) {
                break;
            }
        }
        return counter.getLocation();
    }

    /**
     * Returns 1 when coordinate, coordinate1 and coordinate2 turn left (counter-clockwise), -1
     * when they turn right, and 0 when they are collinear. The plain double determinant is used
     * when it is reliable, and double-double arithmetic is used otherwise.
     */
    public static int orientationIndex(Coordinate coordinate, Coordinate coordinate1, Coordinate coordinate2) {
        double x = coordinate.x;
        double x1 = coordinate2.x;
        double y = coordinate1.y;
        double y1 = coordinate2.y;
        double detLeft = (y - y1) * (x - x1);
        double dy = coordinate.y - y1;
        double x2 = coordinate1.x;
        double detRight = (x2 - x1) * dy;
        double det = detLeft - detRight;
        int result = -1;
        int sign;
        // The determinant is the difference of two products. If they have opposite signs or one is
        // zero, no cancellation occurs and det's sign is exact. Only same-sign products can
        // cancel.
        filter: {
            plainSign: {
                double detSum;
                if (detLeft > 0.0) {
                    if (detRight <= 0.0) {
                        break plainSign;
                    }
                    detSum = detLeft + detRight;
                } else {
                    if (!(detLeft < 0.0) || detRight >= 0.0) {
                        break plainSign;
                    }
                    detSum = -detLeft - detRight;
                }
                // When the products share a sign and det is smaller than 1e-15 times their sum,
                // rounding may have flipped it, so sign 2 marks the result as uncertain. For
                // example, coordinate(0,0), coordinate1(1,0) and coordinate2(1,1) give detLeft 1
                // and detRight 0, so the plain path returns 1.
                double errorBound = detSum * 1e-15;
                if (!(det >= errorBound) && !(-det >= errorBound)) {
                    sign = 2;
                    break filter;
                }
            }
            if (det > 0.0) {
                sign = 1;
            } else if (det < 0.0) {
                sign = -1;
            } else {
                sign = 0;
            }
        }
        // Signs -1, 0 and 1 are returned directly. Only the uncertain marker 2 reaches the
        // extended-precision path, where result still holds -1 for a negative outcome.
        if (sign <= 1) {
            result = sign;
        } else {
            // The fast determinant is unreliable here, so recompute it in double-double precision
            DoubleDouble dx1 = new DoubleDouble(x2);
            dx1.add(-x);
            DoubleDouble dy1 = new DoubleDouble(coordinate1.y);
            dy1.add(-coordinate.y);
            DoubleDouble dx2 = new DoubleDouble(coordinate2.x);
            dx2.add(-coordinate1.x);
            DoubleDouble dy2 = new DoubleDouble(coordinate2.y);
            dy2.add(-coordinate1.y);
            dx1.multiply(dy2);
            dy1.multiply(dx2);
            if (!Double.isNaN(dx1.hi)) {
                dx1.addParts(-dy1.hi, -dy1.lo);
            }
            // The sign of the extended value comes from its high part. When the high part is
            // exactly zero, the low part decides the sign.
            double hi = dx1.hi;
            if (!(hi > 0.0)) {
                if (hi < 0.0) {
                    return result;
                }
                double lo = dx1.lo;
                if (!(lo > 0.0)) {
                    if (lo < 0.0) {
                        return result;
                    }
                    return 0;
                }
            }
            result = 1;
        }
        return result;
    }

    /**
     * Computes the shoelace area with every x shifted by the first x, which keeps products small
     * and reduces rounding. Fewer than three points give 0. Each step adds x_i times (y_{i-1} −
     * y_{i+1}), so clockwise rings come out positive.
     */
    public static double signedArea(CoordinateSequence coordinateSequence) {
        int size = coordinateSequence.size();
        double sum = 0.0;
        if (size < 3) {
            return 0.0;
        }
        Coordinate coordinate = new Coordinate();
        Coordinate coordinate2 = new Coordinate();
        Coordinate coordinate3 = new Coordinate();
        coordinateSequence.getCoordinate(0, coordinate2);
        coordinateSequence.getCoordinate(1, coordinate3);
        double x0 = coordinate2.x;
        coordinate3.x -= x0;
        int i = 1;
        // Shifts the window along by one point on each pass. For example, the clockwise square
        // (0,0),(0,1),(1,1),(1,0),(0,0) adds 0, then 1×(1−0), then 1×(1−0), for a sum of 2 and an
        // area of 1.
        while (i < size - 1) {
            coordinate.y = coordinate2.y;
            coordinate2.x = coordinate3.x;
            coordinate2.y = coordinate3.y;
            i++;
            coordinateSequence.getCoordinate(i, coordinate3);
            coordinate3.x -= x0;
            sum += (coordinate.y - coordinate3.y) * coordinate2.x;
        }
        return sum / 2.0;
    }

    // Escapes XML special characters so exported text cannot break the KML markup
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand must be replaced first. Otherwise the & in each entity added afterwards
        // would be escaped again, and "<" would become "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public boolean fileExists(String path) {
        // The last seven characters of the path are used as the key into managersById. A path
        // shorter than seven characters makes substring throw StringIndexOutOfBoundsException.
        String suffix = path.substring(path.length() - 7);
        PhotoLayerManager.getInstance().getClass();
        return suffix != null && !suffix.isEmpty() ? PhotoLayerManager.managersById.containsKey(suffix) : false;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            try {
                Object model = modelClass.getDeclaredConstructor().newInstance();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(model, "{\n                modelC\u2026wInstance()\n            }");
                return (T) model;
            } catch (NoSuchMethodException noSuchMethodException) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, noSuchMethodException);
            } catch (InstantiationException instantiationException) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, instantiationException);
            } catch (IllegalAccessException illegalAccessException) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, illegalAccessException);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void onLoadFinished(String string2, String string3, ArrayList arrayList, int n, int n2) {
    }

    public void onLayerDialogClosed(AddNewVectorialLayerActivityDialog addNewVectorialLayerActivityDialog, String string2) {
    }

    @Override
    public File exportToFile(List columns, List features, SymbologyFactory symbologyFactory, String path) throws IOException {
        BufferedWriter writer = null;
        if (features == null) {
            return null;
        }
        try {
            File file = new File(path);
            // The writer encodes UTF-8, matching the encoding declared in the XML header written
            // below.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
            String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.getProperty("line.separator");
            header = header + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">" + System.getProperty("line.separator");
            header = header + "<Document>" + System.getProperty("line.separator");
            if (features.size() > 0) {
                // The document name, description and every placemark's styleUrl all come from the
                // first feature's layer. Styles, by contrast, are collected from the layers of all
                // the features.
                Table layer = ((Feature) features.get(0)).getLayer();
                String name = layer != null ? layer.getName() : null;
                if (name != null) {
                    header = header + "<name>" + escapeXml(name) + "</name>" + System.getProperty("line.separator");
                }
                String descripcion = layer != null ? layer.getDescripcion() : null;
                if (descripcion != null) {
                    header = header + "<description>" + escapeXml(descripcion) + "</description>"
                            + System.getProperty("line.separator");
                }
                String styles = buildStyleXml(collectSymbolIds(features), symbologyFactory);
                // The header and the style block go out in a single write, before any placemark.
                writer.write(styles != null ? header + styles : header);
                writer.newLine();
                Iterator iterator = features.iterator();
                while (iterator.hasNext()) {
                    Feature feature = (Feature) iterator.next();
                    String placemark = "<Placemark>" + System.getProperty("line.separator");
                    // A placemark gets a name only when the feature has a label with non-null
                    // text. That text is escaped like every other user value.
                    if (feature.getLabel() != null && feature.getLabel().getTexto() != null) {
                        placemark = placemark + "<name>" + escapeXml(feature.getLabel().getTexto()) + "</name>"
                                + System.getProperty("line.separator");
                    }
                    Geometry geometry = feature.getGeometry();
                    // Only line and polygon geometries, including their multi forms, reference a
                    // style. buildStyleXml renders only line and polygon styles, so points get
                    // none.
                    if (geometry instanceof LineString || geometry instanceof Polygon
                            || geometry instanceof MultiLineString || geometry instanceof MultiPolygon) {
                        String symbId = layer != null ? layer.getSymbId() : null;
                        if (symbId != null) {
                            placemark = placemark + "<styleUrl>#" + symbId + "</styleUrl>"
                                    + System.getProperty("line.separator");
                        }
                    }
                    EntityData data = feature.getData();
                    if (data != null) {
                        DataField[] dataFields = data.getDataFields();
                        if (dataFields != null && dataFields.length > 0) {
                            String extendedData = placemark + "<ExtendedData>" + System.getProperty("line.separator");
                            for (DataField field : dataFields) {
                                if (field != null) {
                                    String fieldValue = field.getFieldValue();
                                    // A field value equal to this placeholder literal, ignoring
                                    // case, is written as the text null.
                                    if ("<vac\u00edo>".equalsIgnoreCase(fieldValue)) {
                                        fieldValue = "null";
                                    }
                                    extendedData = extendedData + "<Data name=\"" + escapeXml(field.getFieldName()) + "\">"
                                            + System.getProperty("line.separator");
                                    extendedData = extendedData + "<value>" + escapeXml(fieldValue) + "</value>"
                                            + System.getProperty("line.separator");
                                    extendedData = extendedData + "</Data>" + System.getProperty("line.separator");
                                }
                            }
                            // Line geometries also get a PERIMETER entry holding their length with
                            // at most two decimals, so 12.3456 is written as 12.35. This entry
                            // appears only when the feature has at least one data field.
                            if (geometry instanceof LineString || geometry instanceof MultiLineString) {
                                extendedData = extendedData + "<Data name = \"PERIMETER\">"
                                        + System.getProperty("line.separator");
                                extendedData = extendedData + "<value>" + new DecimalFormat("#.##")
                                        .format(feature.getGeometry().getLength()) + "</value>"
                                        + System.getProperty("line.separator");
                                extendedData = extendedData + "</Data>" + System.getProperty("line.separator");
                            }
                            // The ExtendedData element replaces the placemark text only when data
                            // fields exist, so features without fields carry no empty
                            // ExtendedData.
                            placemark = extendedData + "</ExtendedData>" + System.getProperty("line.separator");
                        }
                    }
                    // A null geometry, or one that geometryToKml cannot render, leaves the
                    // placemark with only its name, style and data.
                    String geometryXml = geometryToKml(geometry);
                    if (geometryXml != null) {
                        placemark = placemark + geometryXml;
                    }
                    writer.write(placemark + "</Placemark>");
                    writer.newLine();
                }
            } else {
                writer.write(header);
                writer.newLine();
            }
            String footer = "</Document>" + System.getProperty("line.separator");
            writer.write(footer + "</kml>");
            writer.newLine();
            writer.flush();
            writer.close();
            return file;
        } finally {
            // The finally block runs on both the success path and the exception path, so the
            // writer is handed to the close helper even when a write throws.
            FileUtils2.closeBufferedWriter(writer);
        }
    }

    // Returns 0 for right-to-left, 1 for left-to-right and 2 while no strong character was found
    @Override
    public int checkDirection(CharSequence charSequence, int count) {
        // The loop stops at the first strong character. Weak and neutral characters keep the state
        // at 2, so "123abc" returns 1 once it reaches 'a', and an all-digit string returns 2.
        int state = 2;
        for (int i = 0; i < count && state == 2; i++) {
            byte directionality = Character.getDirectionality(charSequence.charAt(i));
            DirectionHeuristic heuristic = DirectionHeuristics.DEFAULT;
            switch (directionality) {
                // The Character directionality codes 0, 14 and 15 are left-to-right, embedding and
                // override.
                case 0:
                case 14:
                case 15:
                    state = 1;
                    break;
                // The codes 1, 2, 16 and 17 are right-to-left, right-to-left Arabic, embedding and
                // override.
                case 1:
                case 2:
                case 16:
                case 17:
                    state = 0;
                    break;
                default:
                    state = 2;
                    break;
            }
        }
        return state;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        // The creation extras are ignored, so models are built the same way as with the
        // one-argument form.
        return create(modelClass);
    }

    public GraphNode createEndpoint(Coordinate coordinate) {
        return new GraphNode(coordinate, null);
    }

    /**
     * Renders one geometry as KML markup, writing only x and y. A null geometry, an empty
     * coordinate array, or an unhandled type gives null. Polygon is tested before
     * GeometryCollection, so multi geometries reach the collection branch and are rendered part by
     * part through recursion.
     */
    public String geometryToKml(Geometry geometry) {
        String result = null;
        if (geometry == null) {
            return null;
        }
        if (geometry instanceof Point) {
            Coordinate[] coordinates = ((Point) geometry).getCoordinates();
            if (coordinates != null && coordinates.length > 0) {
                String xml = FragmentHelpers.appendSystemProperty("line.separator",
                        new StringBuilder("<Point>")) + "<coordinates>";
                for (Coordinate coordinate : coordinates) {
                    // A point has a single coordinate, so no separator is added between entries
                    // here, unlike the line and ring loops.
                    xml = FragmentHelpers.newBuilder(xml).append(coordinate.x).append(",").append(coordinate.y).toString();
                }
                result = FragmentHelpers.appendSystemProperty("line.separator",
                        FragmentHelpers.newBuilderPair(xml + "</coordinates>", "</Point>"));
            }
        } else if (geometry instanceof LineString) {
            Coordinate[] coordinates = ((LineString) geometry).getCoordinates();
            if (coordinates != null && coordinates.length > 0) {
                String xml = FragmentHelpers.appendSystemProperty("line.separator",
                        new StringBuilder("<LineString>")) + "<coordinates>";
                for (Coordinate coordinate : coordinates) {
                    xml = FragmentHelpers.newBuilder(xml).append(coordinate.x).append(",").append(coordinate.y)
                            .append(System.getProperty("line.separator")).toString();
                }
                result = FragmentHelpers.appendSystemProperty("line.separator",
                        FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                        FragmentHelpers.newBuilderPair(xml, "</coordinates>")), "</LineString>"));
            }
        } else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            LineString exteriorRing = polygon.getExteriorRing();
            if (exteriorRing != null) {
                // The exterior ring is written inside outerBoundaryIs. If it has no coordinates,
                // the whole polygon yields null, even when it has holes.
                Coordinate[] coordinates = exteriorRing.getCoordinates();
                if (coordinates != null && coordinates.length > 0) {
                    String outer = FragmentHelpers.appendSystemProperty("line.separator",
                            FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                            FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                            new StringBuilder("<Polygon>")), "<outerBoundaryIs>")),
                            "<LinearRing>")) + "<coordinates>";
                    for (Coordinate coordinate : coordinates) {
                        outer = FragmentHelpers.newBuilder(outer).append(coordinate.x).append(",").append(coordinate.y)
                                .append(System.getProperty("line.separator")).toString();
                    }
                    String xml = FragmentHelpers.appendSystemProperty("line.separator",
                            FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                            FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                            FragmentHelpers.newBuilderPair(outer, "</coordinates>")), "</LinearRing>")),
                            "</outerBoundaryIs>"));
                    int numInteriorRing = polygon.getNumInteriorRing();
                    if (numInteriorRing > 0) {
                        // All interior rings share one innerBoundaryIs element, with one
                        // LinearRing each. Null or empty holes are skipped.
                        String inner = FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(xml, "<innerBoundaryIs>"));
                        for (int i = 0; i < numInteriorRing; i++) {
                            LineString interiorRing = polygon.getInteriorRingN(i);
                            if (interiorRing != null) {
                                Coordinate[] ringCoordinates = interiorRing.getCoordinates();
                                if (ringCoordinates != null && ringCoordinates.length > 0) {
                                    String ring = FragmentHelpers.appendSystemProperty("line.separator",
                                            FragmentHelpers.newBuilderPair(inner, "<LinearRing>")) + "<coordinates>";
                                    for (Coordinate coordinate : ringCoordinates) {
                                        ring = FragmentHelpers.newBuilder(ring).append(coordinate.x).append(",")
                                                .append(coordinate.y)
                                                .append(System.getProperty("line.separator")).toString();
                                    }
                                    inner = FragmentHelpers.appendSystemProperty("line.separator",
                                            FragmentHelpers.newBuilderPair(FragmentHelpers.appendSystemProperty("line.separator",
                                            FragmentHelpers.newBuilderPair(ring, "</coordinates>")), "</LinearRing>"));
                                }
                            }
                        }
                        xml = FragmentHelpers.appendSystemProperty("line.separator",
                                FragmentHelpers.newBuilderPair(inner, "</innerBoundaryIs>"));
                    }
                    result = FragmentHelpers.appendSystemProperty("line.separator", FragmentHelpers.newBuilderPair(xml, "</Polygon>"));
                }
            }
        } else if (geometry instanceof GeometryCollection) {
            GeometryCollection collection = (GeometryCollection) geometry;
            int numGeometries = collection.getNumGeometries();
            if (numGeometries > 0) {
                // Every part goes into one MultiGeometry, so no part of a multi geometry is lost.
                String parts = "";
                for (int i = 0; i < numGeometries; i++) {
                    Geometry part = collection.getGeometryN(i);
                    String partXml = part != null ? geometryToKml(part) : null;
                    if (partXml != null) {
                        parts = parts + partXml;
                    }
                }
                // A collection whose parts all render as null still yields an empty MultiGeometry
                // element.
                result = FragmentHelpers.appendSystemProperty("line.separator", FragmentHelpers.newBuilderTriple(
                        FragmentHelpers.appendSystemProperty("line.separator", new StringBuilder("<MultiGeometry>")), parts,
                        "</MultiGeometry>"));
            }
        }
        return result;
    }

    /**
     * Copies the card's compat-padding and corner-overlap flags, together with the new padding,
     * onto its rounded background. It then sets the card insets from them. objectHolder.primary
     * must be the RoundedDrawable and objectHolder.secondary the CardView.
     */
    public void updateCardPadding(float padding, ObjectHolder objectHolder) {
        RoundedDrawable drawable = (RoundedDrawable) (Drawable) objectHolder.primary;
        boolean useCompatPadding = ((CardView) objectHolder.secondary).getUseCompatPadding();
        boolean preventCornerOverlap = ((CardView) objectHolder.secondary).getPreventCornerOverlap();
        // The drawable is rebuilt and invalidated only when a value actually changed, which avoids
        // a redraw when the same settings are applied again.
        if (padding != drawable.padding || drawable.insetForPadding != useCompatPadding
                || drawable.insetForRadius != preventCornerOverlap) {
            drawable.padding = padding;
            drawable.insetForPadding = useCompatPadding;
            drawable.insetForRadius = preventCornerOverlap;
            drawable.updateBounds(null);
            drawable.invalidateSelf();
        }
        // Without compat padding the card draws no shadow space, so all insets are zero.
        if (!((CardView) objectHolder.secondary).getUseCompatPadding()) {
            objectHolder.setCardInsets(0, 0, 0, 0);
        } else {
            RoundedDrawable current = (RoundedDrawable) (Drawable) objectHolder.primary;
            float currentPadding = current.padding;
            float radius = current.radius;
            float horizontalPadding;
            if (((CardView) objectHolder.secondary).getPreventCornerOverlap()) {
                // When corner overlap is prevented, part of the corner radius is added to the
                // padding, scaled by one minus CORNER_RATIO, so content stays clear of the rounded
                // corners.
                horizontalPadding = (float) ((1.0 - ShadowMetrics.CORNER_RATIO) * radius + currentPadding);
            } else {
                int shadowMode = ShadowMetrics.SHADOW_MODE;
                horizontalPadding = currentPadding;
            }
            // Insets are whole pixels, so fractional padding is rounded up; for example, 4.3
            // becomes 5 and never shrinks below the needed space.
            int horizontal = (int) Math.ceil(horizontalPadding);
            int vertical = (int) Math.ceil(ShadowMetrics.calculateVerticalPadding(currentPadding, radius,
                    ((CardView) objectHolder.secondary).getPreventCornerOverlap()));
            objectHolder.setCardInsets(horizontal, vertical, horizontal, vertical);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) in places that
        // need a thrown expression.
        throw (T) thrown;
    }
}
