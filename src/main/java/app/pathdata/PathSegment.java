package app.pathdata;

import android.graphics.Path;
import android.util.Log;

import java.util.Arrays;

/**
 * A single segment of a path description, consisting of a command
 * (such as moveto, <tt>M</tt>) and associated parameters.
 *
 * @see Path
 */
public final class PathSegment
{

	/**
	 * The segment's command code (for example, <tt>MOVETO</tt> (<tt>M</tt>).
	 */
	public char command;

	/**
	 * The segment's parameters.  The number of parameters depends on the command code.
	 */
	public final float[] parameters;

	/**
	 * Keeps the given array itself, not a copy, so the caller's later changes show up in this
	 * segment.
	 */
	public PathSegment(char command, float[] parameters)
	{
		this.command = command;
		this.parameters = parameters;
	}

	/**
	 * Appends an elliptical arc from (cx, cy) to (mx, my) as cubic curves. fi is the rotation in
	 * degrees; major and clockwise are the large-arc and sweep flags. Endpoints are rotated by -fi
	 * and divided by the radii so the ellipse becomes a unit circle.
	 */
	public static void arcTo(android.graphics.Path p, float cx, float cy, float mx,
			float my, float rx, float ry, float fi,
			boolean major, boolean clockwise)
	{
		double rotX = Math.toRadians(fi);
		double co = Math.cos(rotX);
		double si = Math.sin(rotX);

		double prevX = cx;
		double prevY = cy;
		double radiusX = rx;
		double x1p = (prevY * si + prevX * co) / radiusX;
		double radiusY = ry;
		double y1p = (prevY * co + -cx * si) / radiusY;
		double endY = my;
		double x2p = (endY * si + mx * co) / radiusX;
		double y2p = (endY * co + -mx * si) / radiusY;

		double xDiff = x1p - x2p;
		double yDiff = y1p - y2p;
		double xMid = (x1p + x2p) / 2.0;
		double yMid = (y1p + y2p) / 2.0;

		double norm = yDiff * yDiff + xDiff * xDiff;

		// Coincident endpoints append nothing to the path.
		if (norm == 0.0)
		{
			Log.w("PathParser", " Points are coincident");
			return;
		}
		// norm is the squared chord length on the unit circle, so norm2 turns negative once the
		// chord is longer than the diameter 2.
		double norm2 = 1.0 / norm - 0.25;

		if (norm2 < 0.0)
		{
			// Points are too spread out by "r".
			Log.w("PathParser", "Points are too far apart " + norm);
			// Radii too small: both are scaled to just over half the chord so the retry fits a
			// circle. Endpoints (0,0) and (4,0) with radius 1 give norm 16; k = 4 / 1.99999 ≈
			// 2.00001, the retry has norm ≈ 3.99996 and norm2 just above 0, so the recursion stops
			// after one step.
			float k = (float) (Math.sqrt(norm) / 1.99999);
			arcTo(p, cx, cy, mx, my, rx * k, ry * k, fi, major, clockwise);
			return;
		}

		double root = Math.sqrt(norm2);
		double xOffset = xDiff * root;
		double yOffset = root * yDiff;
		double cxp;
		double cyp;
		// Of the two possible centers, equal flags pick the one on one side of the chord and
		// differing flags the other.
		if (major == clockwise)
		{
			cxp = xMid - yOffset;
			cyp = yMid + xOffset;
		} else
		{
			cxp = xMid + yOffset;
			cyp = yMid - xOffset;
		}

		double th1 = Math.atan2(y1p - cyp, x1p - cxp);
		double thd = Math.atan2(y2p - cyp, x2p - cxp) - th1;

		// Makes the sweep non-negative when clockwise is true and negative otherwise, keeping its
		// size below 2π.
		if (clockwise != (thd >= 0))
		{
			if (thd > 0)
			{
				thd -= 2 * Math.PI;
			} else
			{
				thd += 2 * Math.PI;
			}
		}

		// Center of the ellipse in path coordinates.
		double scaledCx = cxp * radiusX;
		double scaledCy = cyp * radiusY;
		double xc = scaledCx * co - scaledCy * si;
		double yc = scaledCy * co + scaledCx * si;

		// Number of segments of the arc.
		int segments = (int) Math.ceil(Math.abs(thd * 4.0 / Math.PI));

		double cosTheta = Math.cos(rotX);
		double sinTheta = Math.sin(rotX);
		double cosStart = Math.cos(th1);
		double sinStart = Math.sin(th1);
		double negRx = -radiusX;
		double negRxCos = negRx * cosTheta;
		double rySin = radiusY * sinTheta;
		double prevDx = negRxCos * sinStart - rySin * cosStart;
		double negRxSin = negRx * sinTheta;
		double ryCos = radiusY * cosTheta;
		double prevDy = cosStart * ryCos + sinStart * negRxSin;
		// One cubic per step of at most 45°: thd = π gives 4 steps, thd = 1.6π gives ceil(6.4) =
		// 7. A zero sweep gives no steps and nothing is appended.
		double thStep = thd / segments;
		double angle = th1;
		for (int i = 0; i < segments; i++)
		{
			double nextAngle = angle + thStep;
			double sinNext = Math.sin(nextAngle);
			double cosNext = Math.cos(nextAngle);
			double x = radiusX * cosTheta * cosNext + xc - rySin * sinNext;
			double y = ryCos * sinNext + (radiusX * sinTheta * cosNext + yc);
			double dx = negRxCos * sinNext - rySin * cosNext;
			double dy = cosNext * ryCos + sinNext * negRxSin;
			double delta = nextAngle - angle;
			// For a 45° step, tan(π/8) ≈ 0.4142 and alpha ≈ (√4.5147 − 1) × 0.7071 / 3 ≈ 0.2651;
			// each control point lies alpha times its tangent away from its endpoint.
			double tanHalf = Math.tan(delta / 2.0);
			// Distance of the control points along the tangents of this step.
			double alpha = (Math.sqrt(tanHalf * 3.0 * tanHalf + 4.0) - 1.0) * Math.sin(delta) / 3.0;

			p.rLineTo(0, 0);
			// The first control point uses the previous end and its tangent, starting from (cx,
			// cy), so the prev values must be updated after every curve.
			p.cubicTo((float) (prevDx * alpha + prevX), (float) (prevDy * alpha + prevY),
					(float) (x - alpha * dx), (float) (y - alpha * dy),
					(float) x, (float) y);
			angle = nextAngle;
			prevDy = dy;
			prevDx = dx;
			prevX = x;
			prevY = y;
		}
	}

	/**
	 * Each segment's parameter count must be a multiple of its group size; for a handled command a
	 * partial last group reads past the array and throws.
	 */
	public static void toPath(PathSegment[] source, android.graphics.Path output)
	{
		// Absolute positions are tracked even for relative commands because reflections, arcs and
		// Z need them in absolute form.
		float currentX = 0, currentY = 0;
		float ctrlPointX = 0, ctrlPointY = 0;
		float segPointX = 0, segPointY = 0;
		// Parameters used per drawing step; a segment may repeat its command, so L with four
		// values draws two lines.
		int incr = 2;

		// Starting as 'm' means a leading S, s, T or t finds no previous curve and uses the
		// current point as its control point.
		char lastCommand = 'm';
		for (int i = 0; i < source.length; i++)
		{
			PathSegment segment = source[i];
			char command = segment.command;

			switch (command)
			{
				case 'A':
				case 'a':
					incr = 7;
					break;
				case 'C':
				case 'c':
					incr = 6;
					break;
				case 'H':
				case 'h':
				case 'V':
				case 'v':
					incr = 1;
					break;
				case 'Q':
				case 'q':
				case 'S':
				case 's':
					incr = 4;
					break;
				case 'Z':
				case 'z':
					output.close();
					// Path is closed here, but we need to move the pen to the
					// closed position. So we cache the segment's starting position,
					// and restore it here.

					currentX = segPointX;
					currentY = segPointY;
					ctrlPointX = segPointX;
					ctrlPointY = segPointY;
					output.moveTo(currentX, currentY);
				// Z and z fall through to here; having no parameters, the loop below does not run
				// for them. Unknown commands also get 2 but draw nothing.
				default:
					incr = 2;
			}

			for (int k = 0; k < segment.parameters.length; k += incr)
			{
				switch (command)
				{
					case 'M': // Absolute MoveTo: (x y)

						currentX = segment.parameters[k + 0];
						currentY = segment.parameters[k + 1];

						// A moveto that is not the first pair of the segment
						// is treated as a lineto.

						if (k > 0)
						{
							output.lineTo(currentX, currentY);
						} else
						{
							output.moveTo(currentX, currentY);

							// Start a new segment: save the initial x,y coordinate.

							segPointX = currentX;
							segPointY = currentY;
						}
						break;

					case 'm': // Relative MoveTo: (dx dy)

						currentX += (segment.parameters[k + 0]);
						currentY += (segment.parameters[k + 1]);

						if (k > 0)
						{
							output.rLineTo(segment.parameters[k + 0],
									segment.parameters[k + 1]);
						} else
						{
							output.rMoveTo(segment.parameters[k + 0],
									segment.parameters[k + 1]);

							// Start a new segment: save the initial x,y coordinate.

							segPointX = currentX;
							segPointY = currentY;
						}
						break;

					case 'L': // Absolute LineTo: (x y)

						currentX = segment.parameters[k + 0];
						currentY = segment.parameters[k + 1];

						output.lineTo(currentX, currentY);

						break;

					case 'l': // Relative LineTo: (dx dy)

						currentX += segment.parameters[k + 0];
						currentY += segment.parameters[k + 1];

						output.rLineTo(segment.parameters[k + 0], segment.parameters[k + 1]);

						break;

					case 'H': // Absolute Horizontal LineTo: (x)

						currentX = segment.parameters[k + 0];

						output.lineTo(currentX, currentY);

						break;

					case 'h': // Relative Horizontal LineTo: x

						currentX += segment.parameters[k + 0];

						output.rLineTo(segment.parameters[k + 0], 0);

						break;

					case 'V': // Absolute Vertical LineTo: (y)

						currentY = segment.parameters[k + 0];

						output.lineTo(currentX, currentY);
						break;

					case 'v': // Relative Vertical LineTo: y

						currentY += segment.parameters[k + 0];

						output.rLineTo(0, segment.parameters[k + 0]);

						break;

					case 'Q':  // Absolute Quadratic Beziercurveto:  (x1 y1 x y)

						ctrlPointX = segment.parameters[k + 0];
						ctrlPointY = segment.parameters[k + 1];

						currentX = segment.parameters[k + 2];
						currentY = segment.parameters[k + 3];

						output.quadTo(
								ctrlPointX, ctrlPointY,
								currentX, currentY);

						break;

					case 'q': // Relative Quadratic Beziercurveto: dx1 dy1 dx dy

						ctrlPointX = currentX + segment.parameters[k + 0];
						ctrlPointY = currentY + segment.parameters[k + 1];

						currentX += segment.parameters[k + 2];
						currentY += segment.parameters[k + 3];

						output.rQuadTo(
								segment.parameters[k + 0], segment.parameters[k + 1],
								segment.parameters[k + 2], segment.parameters[k + 3]);

						break;

					case 'T': // Absolute Quadratic Beziercurveto: (x y)

						// Reflective point is only meaningful if the previous character
						// is also a curve/quad.  Otherwise the ctrl point for the quad
						// is assumed to be the current point.

						if (lastCommand == 'q' ||
								lastCommand == 't' ||
								lastCommand == 'Q' ||
								lastCommand == 'T')
						{

							// Reflects the previous control point through the current point:
							// current (10, 10) and control (6, 8) give (14, 12).
							ctrlPointX = currentX * 2f - ctrlPointX;
							ctrlPointY = currentY * 2f - ctrlPointY;

						} else
						{

							ctrlPointX = currentX;
							ctrlPointY = currentY;

						}

						currentX = segment.parameters[k + 0];
						currentY = segment.parameters[k + 1];

						output.quadTo(
								ctrlPointX, ctrlPointY,
								currentX, currentY);

						break;

					case 't': // Relative Quadratic Beziercurveto: (dx dy)

						// Reflective point is only meaningful if the previous character
						// is also a curve/quad.  Otherwise the ctrl point for the quad
						// is assumed to be the current point.

						if (lastCommand == 'q' ||
								lastCommand == 't' ||
								lastCommand == 'Q' ||
								lastCommand == 'T')
						{

							// The same reflection as an offset from the current point, because
							// rQuadTo takes relative control points: (10, 10) and (6, 8) give (4,
							// 2).
							ctrlPointX = currentX - ctrlPointX;
							ctrlPointY = currentY - ctrlPointY;

						} else
						{

							ctrlPointX = 0;
							ctrlPointY = 0;

						}

						output.rQuadTo(
								ctrlPointX, ctrlPointY,
								segment.parameters[k + 0], segment.parameters[k + 1]);

						// Store the control point as absolute again, (14, 12) in the example, so
						// the next t or T can reflect it.
						ctrlPointX += currentX;
						ctrlPointY += currentY;
						currentX += segment.parameters[k + 0];
						currentY += segment.parameters[k + 1];

						break;

					case 'C': // Absolute Cubic Beziercurveto: (x1 y1 x2 y2 x y)

						// Only the second control point is kept, since that is what a following S
						// or s reflects.
						ctrlPointX = segment.parameters[k + 2];
						ctrlPointY = segment.parameters[k + 3];

						currentX = segment.parameters[k + 4];
						currentY = segment.parameters[k + 5];

						output.cubicTo(
								segment.parameters[k + 0], segment.parameters[k + 1],
								segment.parameters[k + 2], segment.parameters[k + 3],
								segment.parameters[k + 4], segment.parameters[k + 5]);

						break;

					case 'c': // Relative Cubic Beziercurveto: (dx1 dy1 dx2 dy2 dx dy)

						ctrlPointX = currentX + segment.parameters[k + 2];
						ctrlPointY = currentY + segment.parameters[k + 3];

						currentX += segment.parameters[k + 4];
						currentY += segment.parameters[k + 5];

						output.rCubicTo(
								segment.parameters[k + 0], segment.parameters[k + 1],
								segment.parameters[k + 2], segment.parameters[k + 3],
								segment.parameters[k + 4], segment.parameters[k + 5]);

						break;

					case 'A':
						// Absolute arc: (rx ry theta large_flag sweep_flag x y)
						float x = segment.parameters[k + 5];
						float y = segment.parameters[k + 6];
						// Parameters are rx, ry, rotation in degrees, then the large-arc and sweep
						// flags, where any nonzero value means set.
						arcTo(output, currentX, currentY, x, y, segment.parameters[k + 0],
								segment.parameters[k + 1], segment.parameters[k + 2],
								segment.parameters[k + 3] != 0, segment.parameters[k + 4] != 0);
						currentX = x;
						currentY = y;
						// An arc leaves no control point to reflect, so the current point is
						// stored instead.
						ctrlPointX = currentX;
						ctrlPointY = currentY;
						break;

					case 'a':
						// Relative arc: (rx ry theta large_flag sweep_flag dx dy)
						x = segment.parameters[k + 5] + currentX;
						y = segment.parameters[k + 6] + currentY;
						arcTo(output, currentX, currentY, x, y, segment.parameters[k + 0],
								segment.parameters[k + 1], segment.parameters[k + 2],
								segment.parameters[k + 3] != 0, segment.parameters[k + 4] != 0);
						currentX += segment.parameters[k + 5];
						currentY += segment.parameters[k + 6];
						ctrlPointX = currentX;
						ctrlPointY = currentY;
						break;

					case 'S': // Absolute Cubic Beziercurveto: (x2 y2 x y)

						// Reflective point is only meaningful if the previous character
						// is also a curve/quad.  Otherwise the ctrl point for the quad
						// is assumed to be the current point.

						if (lastCommand == 'c' ||
								lastCommand == 's' ||
								lastCommand == 'C' ||
								lastCommand == 'S')
						{

							ctrlPointX = currentX * 2f - ctrlPointX;
							ctrlPointY = currentY * 2f - ctrlPointY;

						} else
						{

							ctrlPointX = currentX;
							ctrlPointY = currentY;

						}

						currentX = segment.parameters[k + 2];
						currentY = segment.parameters[k + 3];

						output.cubicTo(
								ctrlPointX, ctrlPointY,
								segment.parameters[k + 0], segment.parameters[k + 1],
								segment.parameters[k + 2], segment.parameters[k + 3]);

						// Keep the new second control point, in absolute terms, for the next S or
						// s.
						ctrlPointX = segment.parameters[k + 0];
						ctrlPointY = segment.parameters[k + 1];

						break;

					case 's': // Relative Cubic Beziercurveto: (dx2 dy2 dx dy)

						// Reflective point is only meaningful if the previous character
						// is also a curve/quad.  Otherwise the ctrl point for the quad
						// is assumed to be the current point.

						if (lastCommand == 'c' ||
								lastCommand == 's' ||
								lastCommand == 'C' ||
								lastCommand == 'S')
						{

							ctrlPointX = currentX - ctrlPointX;
							ctrlPointY = currentY - ctrlPointY;

						} else
						{

							ctrlPointX = 0f;
							ctrlPointY = 0f;

						}

						output.rCubicTo(
								ctrlPointX, ctrlPointY,
								segment.parameters[k + 0], segment.parameters[k + 1],
								segment.parameters[k + 2], segment.parameters[k + 3]);

						ctrlPointX = segment.parameters[k + 0] + currentX;
						ctrlPointY = segment.parameters[k + 1] + currentY;
						currentX += segment.parameters[k + 2];
						currentY += segment.parameters[k + 3];
						break;
				}

				// Updated after each group, so a repeated T or S group reflects against the group
				// just drawn.
				lastCommand = command;
			}

			// Also set after the loop so a segment without parameters, such as Z, still counts as
			// the previous command.
			lastCommand = source[i].command;
		}
	}

	public PathSegment(PathSegment seg)
	{
		this.command = seg.command;
		this.parameters = Arrays.copyOf(seg.parameters, seg.parameters.length);
	}
}
