/*
 * Turns a shape number into two Android paths. createShape empties outline, region and solid, then
 * lets one category method append contours as flat x,y arrays, falling back to a circle when
 * nothing was added. It then chooses the fill rule, fits everything into the 500-unit space and
 * converts both lists. The static helpers build or transform a single contour and return a new
 * array, while brilliant, steps, prism, pyramid and solidOf append several contours at once.
 * shapePath and the fill types describe the last call only.
 */
package com.cyvirix.autoblurcamera;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the shapes of the shape picker. A type is a category (0 circles, 100 crystals, 200 filled,
 * 300 stars, 400 complex, 500 3D, 600 basic, 700 twisted, 800 superfine) plus a 1-based index.
 * createShape returns the outline that gets stroked and leaves the region that stays sharp in
 * shapePath; both lie in a 500x500 space centred on (250, 250). Every contour is closed. The
 * outline may hold more lines than the region (the faces of a 3D shape, the facets of a crystal).
 */
public class ShapeFactory {

	/** The region of the last shape made, filled with paint to clear the blurred layer. */
	public Path shapePath;
	/** Clears what it covers, so the sharp layer underneath shows through. */
	public Paint paint;
	/** Normal mode keeps the inside of the shape sharp; the inverse blurs it instead. */
	public Path.FillType fillType = Path.FillType.EVEN_ODD;
	public Path.FillType inverseFillType = Path.FillType.INVERSE_EVEN_ODD;

	/** Side of the square the shapes are fitted into, centred in the 500-unit space. */
	static final double FIT = 440;

	/** Contours of the shape being built, as x,y pairs in free units; fitted afterwards. */
	List<double[]> outline = new ArrayList<double[]>();
	/** Contours of the region; empty means the same as the outline. */
	List<double[]> region = new ArrayList<double[]>();
	/** Overlapping contours join (non-zero winding) instead of cutting holes (even-odd). */
	boolean solid;

	/**
	 * Gives the radius for the angle t that polar samples. A negative result puts the point on the
	 * opposite side, which the roses rely on.
	 */
	interface Radius {
		double at(double theta);
	}

	interface Curve {
		void at(double t, double[] xy);
	}

	public ShapeFactory() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		shapePath = new Path();
	}

	public Path createShape(int type) {
		// The lists and solid still hold the previous call's shape, so every call must start from
		// empty.
		outline.clear();
		region.clear();
		solid = false;
		// Splits the type into a category and an index. 305 gives category 300 and index 5, which
		// is stars row 5: eight points with an inner radius of .5.
		int category = type / 100 * 100;
		int n = type % 100;
		switch (category) {
		case 0:
			circles(n);
			break;
		case 100:
			crystals(n);
			break;
		case 200:
			solid = true;
			filled(n);
			break;
		case 300:
			stars(n);
			break;
		case 400:
			complex(n);
			break;
		case 500:
			threeD(n);
			break;
		case 600:
			basic(n);
			break;
		case 700:
			twisted(n);
			break;
		case 800:
			superfine(n);
			break;
		}
		// An index no grid offers gets a plain circle, so callers always have a shape.
		if (outline.isEmpty()) {
			solid = false;
			outline.add(ellipse(0, 0, 1, 1));
		}
		if (region.isEmpty())
			region.addAll(outline);

		// Category 200 joins overlapping contours under the winding rule. All other categories use
		// even-odd, where a point inside an even number of contours stays out of the region.
		fillType = solid ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
		inverseFillType = solid ? Path.FillType.INVERSE_WINDING
				: Path.FillType.INVERSE_EVEN_ODD;

		// Scales the union of both to FIT units on its longer side and centres it on (250, 250).
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		// Both lists count, so a region wider than the outline, such as a 3D hull, is never cut
		// off by the fit.
		for (List<double[]> list : new List[] { outline, region })
			for (double[] c : list)
				for (int i = 0; i < c.length; i += 2) {
					minX = Math.min(minX, c[i]);
					maxX = Math.max(maxX, c[i]);
					minY = Math.min(minY, c[i + 1]);
					maxY = Math.max(maxY, c[i + 1]);
				}
		// Example: a unit circle spans 2 on both axes, so scale is 220 and dx and dy are 250,
		// giving a circle of radius 220 about (250, 250). A 2 by 1 rectangle becomes 440 by 220.
		double scale = FIT / Math.max(maxX - minX, maxY - minY);
		double dx = 250 - (minX + maxX) / 2 * scale;
		double dy = 250 - (minY + maxY) / 2 * scale;

		// Region and outline share one scale and offset, so the stroked lines sit exactly on the
		// cleared area.
		shapePath = toPath(region, scale, dx, dy);
		shapePath.setFillType(fillType);
		return toPath(outline, scale, dx, dy);
	}

	Path toPath(List<double[]> contours, double scale, double dx, double dy) {
		Path path = new Path();
		for (double[] c : contours) {
			// Joined shapes need one turning sense, or an overlap would cancel to a hole.
			if (solid && signedArea(c) < 0)
				c = reverse(c);
			// Each contour becomes its own subpath. close draws the last edge back to the first
			// point, which is why the builders never repeat that point.
			path.moveTo((float) (c[0] * scale + dx), (float) (c[1] * scale + dy));
			for (int i = 2; i < c.length; i += 2)
				path.lineTo((float) (c[i] * scale + dx), (float) (c[i + 1] * scale + dy));
			path.close();
		}
		return path;
	}

	// ---------------------------------------------------------------- categories

	/** 600: circle, regular polygons of 3 to 12 sides and the other plain figures. */
	void basic(int n) {
		if (n == 1)
			outline.add(ellipse(0, 0, 1, 1));
		else if (n <= 11) {
			int sides = n + 1;
			// n runs from 2 to 11 for 3 to 12 sides. Even counts turn by half a step so that an
			// edge lies level at the top: n 3 gives a square with corners at ±45 degrees, while n
			// 12 below is the same square standing on a corner.
			outline.add(regular(sides, 1, sides % 2 == 0 ? Math.PI / sides : 0));
		} else
			switch (n) {
			case 12: outline.add(regular(4, 1, 0)); break;
			case 13: outline.add(poly(-1, -.5, 1, -.5, 1, .5, -1, .5)); break;
			case 14: outline.add(poly(-.5, -1, .5, -1, .5, 1, -.5, 1)); break;
			case 15: outline.add(roundRect(1, 1, .3)); break;
			case 16: outline.add(roundRect(1, .6, .25)); break;
			case 17: outline.add(ellipse(0, 0, 1, .6)); break;
			case 18: outline.add(ellipse(0, 0, .6, 1)); break;
			case 19: outline.add(regular(3, 1, Math.PI)); break;
			case 20: outline.add(poly(-1, -1, 1, 1, -1, 1)); break;
			case 21: outline.add(poly(-.6, -.6, 1, -.6, .6, .6, -1, .6)); break;
			case 22: outline.add(poly(-.5, -.6, .5, -.6, 1, .6, -1, .6)); break;
			case 23: outline.add(arc(0, 0, 1, 1, Math.PI, 2 * Math.PI, 90)); break;
			// A quarter disc: the centre, then the arc from straight up (-π/2, since y grows
			// downwards) to the right.
			case 24: outline.add(join(poly(0, 0), arc(0, 0, 1, 1, -Math.PI / 2, 0, 60))); break;
			case 25:
				// Two half circles of radius .5 centred at x ±.6. The closing lines between them
				// form the straight sides of a 2.2 by 1 capsule.
				outline.add(join(arc(-.6, 0, .5, .5, Math.PI / 2, 1.5 * Math.PI, 60),
						arc(.6, 0, .5, .5, -Math.PI / 2, Math.PI / 2, 60)));
				break;
			case 26:
				outline.add(curve(new Curve() {
					public void at(double t, double[] xy) {
						xy[0] = .75 * Math.cos(t) * (1 + .2 * Math.sin(t));
						xy[1] = Math.sin(t);
					}
				}, 2 * Math.PI, 180));
				break;
			case 27: {
				// Reuleaux triangle: each side an arc about the opposite corner.
				double[] v = regular(3, 1, 0);
				double[] c = new double[0];
				for (int i = 0; i < 3; i++) {
					int a = (i + 1) % 3, b = (i + 2) % 3;
					// Arc i runs about corner i from corner i+1 to corner i+2, so arcs 0, 1 and 2
					// chain 1→2, 2→0, 0→1 into one closed contour.
					c = join(c, arcBetween(v[2 * i], v[2 * i + 1], v[2 * a], v[2 * a + 1],
							v[2 * b], v[2 * b + 1]));
				}
				outline.add(c);
				break;
			}
			case 28: outline.add(poly(0, -1, .6, -.3, 0, 1, -.6, -.3)); break;
			case 29: outline.add(regular(6, 1, 0)); break;
			case 30: outline.add(poly(0, -1, .5, 0, 0, 1, -.5, 0)); break;
			case 31:
				outline.add(poly(-.33, -1, .33, -1, .33, -.33, 1, -.33, 1, .33, .33, .33,
						.33, 1, -.33, 1, -.33, .33, -1, .33, -1, -.33, -.33, -.33));
				break;
			}
	}

	/** 0: rings, bull's-eyes, rings of dots and overlapping circles (overlaps cut holes). */
	void circles(int n) {
		if (n >= 1 && n <= 4) {
			double[] inner = { .85, .7, .5, .3 };
			outline.add(ellipse(0, 0, 1, 1));
			// Even-odd turns the inner circle into a hole: n 3 leaves a ring from radius .5 to 1.
			outline.add(ellipse(0, 0, inner[n - 1], inner[n - 1]));
		} else if (n >= 5 && n <= 9) {
			int k = n - 2;
			for (int i = 0; i < k; i++)
				outline.add(ellipse(0, 0, 1 - (double) i / k, 1 - (double) i / k));
		} else if (n == 10) {
			outline.add(ellipse(0, 0, 1, 1));
			outline.add(ellipse(.25, 0, .55, .55));
		} else if (n == 11) {
			outline.add(ellipse(0, 0, 1, .65));
			outline.add(ellipse(0, 0, .75, .45));
		} else if (n >= 12 && n <= 20) {
			int[] dots = { 3, 4, 5, 6, 8, 12, 6, 8, 10 };
			int k = dots[n - 12];
			double sin = Math.sin(Math.PI / k) * .8;
			// Each dot fills 80% of the chord to its neighbour, and ring + dot = 1, so the outer
			// edge stays at radius 1. For k 4: sin = .566, ring = .639, dot = .361.
			double ring = 1 / (1 + sin), dot = ring * sin;
			for (int i = 0; i < k; i++) {
				double a = 2 * Math.PI * i / k - Math.PI / 2;
				outline.add(ellipse(ring * Math.cos(a), ring * Math.sin(a), dot, dot));
			}
			if (n >= 18)
				outline.add(ellipse(0, 0, (ring - dot) * .8, (ring - dot) * .8));
		} else if (n == 21) {
			outline.add(ellipse(-.45, 0, .6, .6));
			outline.add(ellipse(.45, 0, .6, .6));
		} else if (n == 22 || n == 23) {
			// Venn diagram of three, or a centre circle with six around it.
			int k = n == 22 ? 3 : 6;
			double d = n == 22 ? .35 : .5, r = n == 22 ? .6 : .5;
			for (int i = 0; i < k; i++) {
				double a = 2 * Math.PI * i / k - Math.PI / 2;
				outline.add(ellipse(d * Math.cos(a), d * Math.sin(a), r, r));
			}
			if (n == 23)
				outline.add(ellipse(0, 0, r, r));
		} else if (n == 24) {
			outline.add(ellipse(0, 0, 1, 1));
			for (int i = 0; i < 4; i++)
				outline.add(ellipse(i % 2 == 0 ? -.25 : .25, i < 2 ? -.25 : .25, .13, .13));
		}
	}

	/** 300: stars of k points, from fat to thin. */
	void stars(int n) {
		double[][] table = { { 5, .382 }, { 4, .4 }, { 6, .5 }, { 7, .5 }, { 8, .5 },
				{ 10, .55 }, { 12, .6 }, { 5, .55 }, { 5, .25 }, { 4, .2 }, { 6, .3 },
				{ 16, .75 }, { 24, .8 }, { 3, .3 } };
		// Each row holds the point count and the inner radius as a fraction of the outer one: n 1
		// gives 5 points reaching in to .382. Indices past 14 add nothing and get the fallback
		// circle.
		if (n >= 1 && n <= table.length)
			outline.add(star((int) table[n - 1][0], 1, table[n - 1][1], 0));
	}

	/** 400: flowers, wavy rims, gears, star polygons, scallops, epicycloids and hypocycloids. */
	void complex(int n) {
		final int k;
		if (n >= 1 && n <= 6) {
			// |cos(k t / 2)| repeats every 2π/k, which gives k petals from radius .35 to 1. For k
			// 4 the petal tips lie at 0, 90, 180 and 270 degrees from straight up.
			k = new int[] { 4, 5, 6, 8, 10, 12 }[n - 1];
			outline.add(polar(new Radius() {
				public double at(double t) {
					return .35 + .65 * Math.abs(Math.cos(k * t / 2));
				}
			}, 1, 720));
		} else if (n >= 7 && n <= 12) {
			k = new int[] { 6, 8, 10, 12, 16, 20 }[n - 7];
			outline.add(polar(new Radius() {
				public double at(double t) {
					return .88 + .12 * Math.sin(k * t);
				}
			}, 1, 720));
		} else if (n >= 13 && n <= 18) {
			k = new int[] { 6, 8, 10, 12, 16, 20 }[n - 13];
			outline.add(polar(new Radius() {
				public double at(double t) {
					// f passes k whole numbers per turn, and the rim is 1 while the fraction of f
					// is below .5, else .8, which gives k teeth. The .25 offset centres a tooth
					// straight up, and 40 samples per tooth set how steep its flanks are.
					double f = k * t / (2 * Math.PI) + .25;
					return f - Math.floor(f) < .5 ? 1 : .8;
				}
			}, 1, k * 40));
			outline.add(ellipse(0, 0, .3, .3));
		} else if (n >= 19 && n <= 24) {
			int[][] table = { { 5, 2 }, { 7, 2 }, { 7, 3 }, { 8, 3 }, { 9, 4 }, { 12, 5 } };
			// Under even-odd, areas enclosed an even number of times, such as the middle of {5/2},
			// stay out of the region.
			outline.add(starPolygon(table[n - 19][0], table[n - 19][1]));
		} else if (n >= 25 && n <= 28) {
			k = new int[] { 5, 7, 9, 12 }[n - 25];
			outline.add(polar(new Radius() {
				public double at(double t) {
					return .85 + .15 * Math.abs(Math.sin(k * t / 2));
				}
			}, 1, 720));
		} else if (n >= 29 && n <= 34) {
			// Epicycloids with 3, 4, 5 cusps, then hypocycloids with 3, 4, 6.
			k = new int[] { 3, 4, 5, 3, 4, 6 }[n - 29];
			// sign 1 gives an epicycloid about a circle of radius k, and sign -1 gives a
			// hypocycloid inside it. Either way the first cusp is at (k, 0), and the turn by -π/2
			// points that cusp straight up.
			final int sign = n <= 31 ? 1 : -1;
			outline.add(turn(curve(new Curve() {
				public void at(double t, double[] xy) {
					double big = k + sign;
					xy[0] = big * Math.cos(t) - sign * Math.cos(big * t);
					xy[1] = big * Math.sin(t) - Math.sin(big * t);
				}
			}, 2 * Math.PI, 720), -Math.PI / 2));
		}
	}

	/** 200: solid shapes; overlapping parts join. */
	void filled(int n) {
		if (n >= 1 && n <= 10) {
			// k copies of an m-gon, each turned by a further 1/(m*k) of a turn.
			int[][] table = { { 4, 2 }, { 4, 3 }, { 3, 2 }, { 3, 3 }, { 3, 4 }, { 5, 2 },
					{ 6, 2 }, { 4, 4 }, { 5, 3 }, { 3, 5 } };
			int m = table[n - 1][0], k = table[n - 1][1];
			for (int i = 0; i < k; i++)
				outline.add(regular(m, 1, 2 * Math.PI * i / (m * k)));
		} else if (n >= 11 && n <= 22) {
			int[][] table = { { 5, 2 }, { 7, 2 }, { 7, 3 }, { 8, 3 }, { 9, 2 }, { 9, 4 },
					{ 10, 3 }, { 11, 3 }, { 11, 4 }, { 12, 5 }, { 13, 5 }, { 13, 6 } };
			// The winding rule fills the middle of each star polygon as well.
			outline.add(starPolygon(table[n - 11][0], table[n - 11][1]));
		} else
			switch (n) {
			case 23:
				outline.add(curve(new Curve() {
					public void at(double t, double[] xy) {
						// At t 0, y is -5, the notch at the top; at t π it is 17, the point at the
						// bottom.
						xy[0] = 16 * Math.pow(Math.sin(t), 3);
						xy[1] = -(13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t)
								- Math.cos(4 * t));
					}
				}, 2 * Math.PI, 360));
				break;
			case 24:
				outline.add(drop(180));
				break;
			case 25: {
				// Crescent: the outer circle's left part, back along a circle shifted right.
				double d = .45, q = .85;
				// Where the circles meet: x0 = (1 - .7225 + .2025) / .9 ≈ .533, so phi ≈ 57.8
				// degrees on the outer circle and psi ≈ 84.4 degrees on the inner one. Both arcs
				// pass through angle π, which leaves a crescent from x -1 to -.4.
				double x0 = (1 - q * q + d * d) / (2 * d);
				double phi = Math.acos(x0), psi = Math.atan2(Math.sin(phi), x0 - d);
				outline.add(join(arc(0, 0, 1, 1, phi, 2 * Math.PI - phi, 120),
						arc(d, 0, q, q, 2 * Math.PI - psi, psi, 120)));
				break;
			}
			case 26:
				outline.add(ellipse(-.55, .15, .4, .4));
				outline.add(ellipse(0, -.15, .55, .55));
				outline.add(ellipse(.55, .13, .42, .42));
				outline.add(poly(-.55, .1, .55, .1, .55, .55, -.55, .55));
				break;
			case 27:
				outline.add(poly(.2, -1, -.5, .1, -.05, .1, -.25, 1, .5, -.15, .05, -.15, .35, -1));
				break;
			case 28:
				outline.add(poly(-1, -.25, .2, -.25, .2, -.6, 1, 0, .2, .6, .2, .25, -1, .25));
				break;
			case 29:
				outline.add(poly(0, -1, 1, -.1, .75, -.1, .75, 1, -.75, 1, -.75, -.1, -1, -.1));
				break;
			case 30:
				// A flat top at y -.8, then arcs of radius 2 about (-1, 0) and (1, 0) that meet in
				// a point at (0, √3) below.
				outline.add(join(poly(-1, -.8, 1, -.8), arc(-1, 0, 2, 2, 0, Math.PI / 3, 40),
						arc(1, 0, 2, 2, 2 * Math.PI / 3, Math.PI, 40)));
				break;
			case 31:
				outline.add(turn(curve(new Curve() {
					public void at(double t, double[] xy) {
						xy[0] = .5 * Math.sin(t) * Math.abs(Math.sin(t));
						xy[1] = -Math.cos(t);
					}
				}, 2 * Math.PI, 180), Math.PI / 6));
				outline.add(turn(poly(-.04, .9, .04, .9, .04, 1.3, -.04, 1.3), Math.PI / 6));
				break;
			case 32:
				// The arc covers 1.9π and leaves a gap between .55π and .65π at the lower left,
				// which the point (-.75, 1) turns into a tail.
				outline.add(join(arc(0, 0, 1, .7, .65 * Math.PI, 2.55 * Math.PI, 180),
						poly(-.75, 1)));
				break;
			case 33:
				outline.add(poly(-.2, -1, .2, -1, .2, -.45, .6, -.45, .6, -.1, .2, -.1, .2, 1,
						-.2, 1, -.2, -.1, -.6, -.1, -.6, -.45, -.2, -.45));
				break;
			case 34:
				outline.add(ellipse(0, -.35, .45, .45));
				outline.add(poly(-.18, -.2, .18, -.2, .35, 1, -.35, 1));
				break;
			case 35:
				outline.add(polar(new Radius() {
					public double at(double t) {
						return .12 + Math.abs(Math.sin(2 * t)) * (Math.cos(t) > 0 ? 1 : .7);
					}
				}, 1, 720));
				break;
			case 36:
				for (int i = 0; i < 4; i++) {
					double a = Math.PI / 2 * i;
					outline.add(ellipse(.45 * Math.cos(a), .45 * Math.sin(a), .45, .45));
				}
				break;
			case 37:
				outline.add(ellipse(0, -.45, .38, .38));
				outline.add(ellipse(-.42, .15, .38, .38));
				outline.add(ellipse(.42, .15, .38, .38));
				outline.add(ellipse(0, 0, .3, .3));
				outline.add(poly(0, 0, .3, .95, -.3, .95));
				break;
			}
	}

	/** 500: solids seen from above-front; the outline holds the visible faces. */
	void threeD(int n) {
		double q = Math.PI / 4;
		switch (n) {
		// Radius √.5 gives a square of edge 1, so case 1 is a unit cube and case 2 a box twice as
		// tall.
		case 1: prism(4, Math.sqrt(.5), 1, q); break;
		case 2: prism(4, Math.sqrt(.5), 2, q); break;
		case 3: prism(3, .7, 1.3, -5 * Math.PI / 12); break;
		case 4: prism(6, .7, .9, 0); break;
		case 5: pyramid(4, .8, 1.2, q, false); break;
		case 6: pyramid(3, .8, 1.1, -5 * Math.PI / 12, false); break;
		case 7: pyramid(4, .8, .8, q, true); break;
		case 8: {
			double rx = .8, ry = .3, h = .8;
			// The outline holds the top rim at y -h plus one contour through the front halves of
			// the bottom and top rims. The region swaps the top rim's front half for its back
			// half, which gives the silhouette.
			outline.add(ellipse(0, -h, rx, ry));
			outline.add(join(arc(0, h, rx, ry, Math.PI, 0, 60), arc(0, -h, rx, ry, 0, Math.PI, 60)));
			region.add(join(arc(0, h, rx, ry, Math.PI, 0, 60), arc(0, -h, rx, ry, 0, -Math.PI, 60)));
			break;
		}
		case 9:
			outline.add(join(poly(0, -1), arc(0, .7, .8, .3, Math.PI, 0, 60)));
			// The region is the apex plus the front of the base. The full base ellipse goes into
			// the outline only, so its back edge is drawn but adds nothing to the fill.
			region.add(outline.get(0));
			outline.add(ellipse(0, .7, .8, .3));
			break;
		case 10:
			outline.add(ellipse(0, 0, 1, 1));
			region.add(outline.get(0));
			outline.add(ellipse(0, 0, 1, .3));
			outline.add(ellipse(0, 0, .35, 1));
			break;
		}
	}

	/** 700: spiral bands, swirls and twisted stars, a figure eight. */
	void twisted(int n) {
		switch (n) {
		// Two turns, with the band 60% as wide as the gap between turns.
		case 1: outline.add(spiral(2, 0, .6)); break;
		case 2: outline.add(spiral(3, 0, .6)); break;
		case 3:
			outline.add(spiral(2, 0, .4));
			outline.add(spiral(2, Math.PI, .4));
			break;
		case 4:
			outline.add(twist(polar(new Radius() {
				public double at(double t) {
					// Three petals from |cos 1.5t|, bent so that the tips at radius 1 turn 1.2
					// radians further than the centre.
					return .3 + .7 * Math.abs(Math.cos(1.5 * t));
				}
			}, 1, 720), 1.2));
			break;
		// 40 points per edge give the twist something to bend: a 5-point star has 10 edges, so 400
		// points.
		case 5: outline.add(twist(densify(star(5, 1, .4, 0), 40), .9)); break;
		case 6: outline.add(twist(densify(star(8, 1, .45, 0), 40), 1.6)); break;
		case 7:
			outline.add(curve(new Curve() {
				public void at(double t, double[] xy) {
					double s = Math.sin(t);
					xy[0] = Math.cos(t) / (1 + s * s);
					xy[1] = s * Math.cos(t) / (1 + s * s);
				}
			}, 2 * Math.PI, 360));
			break;
		}
	}

	/** 100: cut gems from above and from the side, a quartz point and a snowflake. */
	void crystals(int n) {
		switch (n) {
		case 1: brilliant(regular(8, 1, Math.PI / 8), .6); break;
		case 2: {
			// Side view: crown facets between table and girdle, pavilion facets to the culet.
			region.add(poly(-.5, -.6, .5, -.6, 1, -.2, 0, 1, -1, -.2));
			for (int i = 0; i < 4; i++) {
				double g0 = -1 + i * .5, g1 = g0 + .5, t0 = -.5 + i * .25, t1 = t0 + .25;
				// For i 0, the crown facet runs from table edge -.5..-.25 at y -.6 to girdle
				// -1..-.5 at y -.2, and its pavilion triangle joins that girdle piece to the culet
				// at (0, 1).
				outline.add(poly(t0, -.6, t1, -.6, g1, -.2, g0, -.2));
				outline.add(poly(g0, -.2, g1, -.2, 0, 1));
			}
			break;
		}
		case 3:
			steps(poly(-.75, -.6, .75, -.6, 1, -.35, 1, .35, .75, .6, -.75, .6, -1, .35, -1, -.35),
					.75, .5);
			break;
		case 4: brilliant(regular(4, 1, Math.PI / 4), .55); break;
		case 5: brilliant(regular(3, 1, 0), .5); break;
		case 6:
			// 12 samples keep the girdle to 12 corners, so brilliant makes 24 facet triangles.
			// Cases 7 and 8 do the same with a drop and an oval.
			brilliant(curve(new Curve() {
				public void at(double t, double[] xy) {
					xy[0] = Math.cos(t);
					xy[1] = .5 * Math.sin(t) * Math.abs(Math.sin(t));
				}
			}, 2 * Math.PI, 12), .55);
			break;
		case 7: brilliant(drop(12), .55); break;
		case 8: brilliant(ellipse(0, 0, 1, .7, 12), .6); break;
		case 9: steps(regular(6, 1, 0), .7, .45); break;
		case 10:
			region.add(poly(0, -1.4, .5, -.9, .5, .9, 0, 1.4, -.5, .9, -.5, -.9));
			outline.add(poly(0, -1.4, 0, 1.4, -.5, .9, -.5, -.9));
			outline.add(poly(0, -1.4, .5, -.9, .5, .9, 0, 1.4));
			break;
		case 11: {
			// One arm with two side branches, turned six times into a single contour.
			double w = .07, b0 = .45, b1 = .6, l = .28, c = .5, s = Math.sqrt(3) / 2;
			// half traces one edge of an arm. It starts at (2ws, -w), where this edge meets the
			// edge of the neighbouring arm 60 degrees away. It then runs out to x 1, with one
			// branch at 60 degrees between b0 and b1, and ends at the tip (1.08, 0).
			double[] half = { 2 * w * s, -w, b0, -w, b0 + l * c, -w - l * s, b1 + l * c, -w - l * s,
					b1, -w, 1, -w, 1.08, 0 };
			double[] arm = join(half, mirror(half));
			double[] flake = new double[0];
			for (int i = 0; i < 6; i++)
				flake = join(flake, turn(arm, Math.PI / 3 * i));
			outline.add(flake);
			break;
		}
		}
	}

	/** 800: fine line curves (drawn with a 1 px stroke): spirographs, roses, Lissajous figures. */
	void superfine(int n) {
		if (n >= 1 && n <= 14) {
			// Hypotrochoids (1-8) and epitrochoids (9-14): fixed circle R, rolling circle r, pen d.
			double[][] table = { { 5, 3, 3 }, { 7, 3, 2 }, { 7, 4, 3 }, { 8, 3, 3 }, { 9, 4, 4 },
					{ 10, 3, 5 }, { 11, 4, 5 }, { 12, 5, 4 }, { 3, 1, 2 }, { 4, 1, 2.5 },
					{ 5, 2, 3 }, { 6, 1, 3 }, { 7, 2, 4 }, { 8, 3, 2 } };
			final double R = table[n - 1][0], r = table[n - 1][1], d = table[n - 1][2];
			final double sign = n <= 8 ? -1 : 1;
			outline.add(curve(new Curve() {
				public void at(double t, double[] xy) {
					double c = R + sign * r;
					xy[0] = c * Math.cos(t) - sign * d * Math.cos(c / r * t);
					// R and r are whole numbers, so the curve closes after r turns of t. n 1 (R 5,
					// r 3, d 3) gives c 2, a period of 6π and 1800 points.
					xy[1] = c * Math.sin(t) - d * Math.sin(c / r * t);
				}
			}, 2 * Math.PI * r, (int) (r * 600)));
		} else if (n >= 15 && n <= 18) {
			// Roses r = cos(p/q t), closed after q half-turns when p*q is odd, else q turns.
			int[][] table = { { 5, 4 }, { 7, 3 }, { 2, 5 }, { 8, 5 } };
			final double p = table[n - 15][0], q = table[n - 15][1];
			// {5,4}: 20 is even, so 4 turns and 2880 points. {7,3}: 21 is odd, so 1.5 turns and
			// 1080 points.
			double turns = (table[n - 15][0] * table[n - 15][1]) % 2 == 1 ? q / 2 : q;
			outline.add(polar(new Radius() {
				public double at(double t) {
					return Math.cos(p / q * t);
				}
			}, turns, (int) (turns * 720)));
		} else if (n == 19 || n == 20) {
			final int a = n == 19 ? 3 : 5, b = n == 19 ? 4 : 6;
			outline.add(curve(new Curve() {
				public void at(double t, double[] xy) {
					xy[0] = Math.sin(a * t + Math.PI / 2);
					xy[1] = Math.sin(b * t);
				}
			}, 2 * Math.PI, 1440));
		}
	}

	// ---------------------------------------------------------------- building blocks

	static double[] poly(double... xy) {
		return xy;
	}

	/**
	 * Contours are concatenated end to end, and the path draws a straight line across each seam.
	 * That is how arcs become pies, capsules and crescents.
	 */
	static double[] join(double[]... parts) {
		int length = 0;
		for (double[] p : parts)
			length += p.length;
		double[] all = new double[length];
		int at = 0;
		for (double[] p : parts) {
			System.arraycopy(p, 0, all, at, p.length);
			at += p.length;
		}
		return all;
	}

	/** Points of a curve for t from 0 up to (not including) period. */
	static double[] curve(Curve c, double period, int steps) {
		double[] out = new double[steps * 2], xy = new double[2];
		for (int i = 0; i < steps; i++) {
			// The end point is left out because close draws the last edge back to t 0: 4 steps
			// over 2π sample 0, 90, 180 and 270 degrees.
			c.at(period * i / steps, xy);
			out[2 * i] = xy[0];
			out[2 * i + 1] = xy[1];
		}
		return out;
	}

	/** Polar curve with theta measured clockwise from straight up. */
	static double[] polar(final Radius f, double turns, int steps) {
		return curve(new Curve() {
			public void at(double t, double[] xy) {
				double r = f.at(t);
				// t 0 gives (0, -r), the top on screen, and t π/2 gives (r, 0).
				xy[0] = r * Math.sin(t);
				xy[1] = -r * Math.cos(t);
			}
		}, 2 * Math.PI * turns, steps);
	}

	static double[] ellipse(double cx, double cy, double rx, double ry) {
		return ellipse(cx, cy, rx, ry, 180);
	}

	static double[] ellipse(double cx, double cy, double rx, double ry, int steps) {
		// The last angle stops one step short of 2π, so points are evenly spaced with no
		// duplicate: 180 steps lie 2 degrees apart and end at 358.
		return arc(cx, cy, rx, ry, 0, 2 * Math.PI * (steps - 1) / steps, steps);
	}

	/** steps points from angle a0 to a1 inclusive (either way round); y grows downwards. */
	static double[] arc(double cx, double cy, double rx, double ry, double a0, double a1, int steps) {
		double[] out = new double[steps * 2];
		for (int i = 0; i < steps; i++) {
			// Dividing by steps - 1 includes both ends, so steps must be at least 2: 3 steps from
			// 0 to π give 0, π/2 and π.
			double a = a0 + (a1 - a0) * i / (steps - 1);
			out[2 * i] = cx + rx * Math.cos(a);
			out[2 * i + 1] = cy + ry * Math.sin(a);
		}
		return out;
	}

	/** The shorter arc about (cx, cy) from a to b, both at the same distance. */
	static double[] arcBetween(double cx, double cy, double ax, double ay, double bx, double by) {
		double a0 = Math.atan2(ay - cy, ax - cx), a1 = Math.atan2(by - cy, bx - cx);
		// Unwraps the end angle so the sweep stays within π. From 170 to -170 degrees, a1 becomes
		// 190, and the arc crosses 180 rather than going 340 degrees the long way.
		if (a1 - a0 > Math.PI)
			a1 -= 2 * Math.PI;
		else if (a0 - a1 > Math.PI)
			a1 += 2 * Math.PI;
		double r = Math.hypot(ax - cx, ay - cy);
		return arc(cx, cy, r, r, a0, a1, 40);
	}

	/** Regular polygon; rot 0 puts a corner straight up. */
	static double[] regular(int sides, double r, double rot) {
		double[] out = new double[sides * 2];
		for (int i = 0; i < sides; i++) {
			double a = rot + 2 * Math.PI * i / sides - Math.PI / 2;
			out[2 * i] = r * Math.cos(a);
			out[2 * i + 1] = r * Math.sin(a);
		}
		return out;
	}

	static double[] star(int points, double outer, double inner, double rot) {
		double[] out = new double[points * 4];
		for (int i = 0; i < points * 2; i++) {
			double a = rot + Math.PI * i / points - Math.PI / 2, r = i % 2 == 0 ? outer : inner;
			out[2 * i] = r * Math.cos(a);
			out[2 * i + 1] = r * Math.sin(a);
		}
		return out;
	}

	/** Star polygon {n/m}: every m-th corner of a regular n-gon, one crossing contour. */
	static double[] starPolygon(int n, int m) {
		double[] corners = regular(n, 1, 0), out = new double[n * 2];
		for (int i = 0; i < n; i++) {
			// {5/2} visits corners 0, 2, 4, 1, 3. Every pair used here shares no factor, so each
			// corner is visited once.
			int c = i * m % n;
			out[2 * i] = corners[2 * c];
			out[2 * i + 1] = corners[2 * c + 1];
		}
		return out;
	}

	static double[] roundRect(double hw, double hh, double r) {
		double q = Math.PI / 2;
		// Quarter arcs about the four corners, each inset by r, starting at the lower right; the
		// straight sides are the lines between the arcs.
		return join(arc(hw - r, hh - r, r, r, 0, q, 12), arc(r - hw, hh - r, r, r, q, 2 * q, 12),
				arc(r - hw, r - hh, r, r, 2 * q, 3 * q, 12), arc(hw - r, r - hh, r, r, 3 * q, 4 * q, 12));
	}

	/** Teardrop with its point up. */
	static double[] drop(int steps) {
		return curve(new Curve() {
			public void at(double t, double[] xy) {
				// sin(t/2) is 0 at t 0, so both sides meet in a point at (0, -1).
				xy[0] = Math.sin(t) * Math.sin(t / 2);
				xy[1] = -Math.cos(t);
			}
		}, 2 * Math.PI, steps);
	}

	/**
	 * A band winding out from the centre over the given turns, closed along its inner edge; its
	 * width is the given part of the distance between turns.
	 */
	static double[] spiral(double turns, double rot, double part) {
		int steps = (int) (turns * 180);
		double end = 2 * Math.PI * turns, width = part / turns;
		// One contour of 2(steps+1) points: the outer edge runs forward in the first half and the
		// inner edge backward in the second, and both ends sit at the centre.
		double[] out = new double[(steps + 1) * 4];
		for (int i = 0; i <= steps; i++) {
			double t = end * i / steps, r = t / end;
			// The width grows from 0 over the first half turn, so the band starts in a point. With
			// 2 turns and part .6, the width is .3 against a radius gain of .5 per turn.
			double inner = Math.max(0, r - width * Math.min(1, t / Math.PI));
			double a = t + rot;
			out[2 * i] = r * Math.sin(a);
			out[2 * i + 1] = -r * Math.cos(a);
			int j = (2 * steps + 1 - i) * 2;
			out[j] = inner * Math.sin(a);
			out[j + 1] = -inner * Math.cos(a);
		}
		return out;
	}

	/** Puts each edge's in-between points in, so that a twist bends straight edges. */
	static double[] densify(double[] c, int perEdge) {
		int corners = c.length / 2;
		double[] out = new double[corners * perEdge * 2];
		for (int i = 0; i < corners; i++) {
			int j = (i + 1) % corners;
			for (int s = 0; s < perEdge; s++) {
				double f = (double) s / perEdge;
				out[2 * (i * perEdge + s)] = c[2 * i] + (c[2 * j] - c[2 * i]) * f;
				out[2 * (i * perEdge + s) + 1] = c[2 * i + 1] + (c[2 * j + 1] - c[2 * i + 1]) * f;
			}
		}
		return out;
	}

	/** Turns each point about the centre by amount times the square of its distance. */
	static double[] twist(double[] c, double amount) {
		double[] out = new double[c.length];
		for (int i = 0; i < c.length; i += 2) {
			double r2 = c[i] * c[i] + c[i + 1] * c[i + 1];
			// The angle grows with the square of the distance: with amount 1.2, a point at radius
			// .5 turns .3 radians and one at radius 1 turns 1.2.
			double a = amount * r2, cos = Math.cos(a), sin = Math.sin(a);
			out[i] = c[i] * cos - c[i + 1] * sin;
			out[i + 1] = c[i] * sin + c[i + 1] * cos;
		}
		return out;
	}

	static double[] turn(double[] c, double a) {
		double[] out = new double[c.length];
		double cos = Math.cos(a), sin = Math.sin(a);
		for (int i = 0; i < c.length; i += 2) {
			out[i] = c[i] * cos - c[i + 1] * sin;
			out[i + 1] = c[i] * sin + c[i + 1] * cos;
		}
		return out;
	}

	/** Mirror image across the x axis, in reverse order, to continue a contour drawn above it. */
	static double[] mirror(double[] c) {
		double[] out = reverse(c);
		for (int i = 1; i < out.length; i += 2)
			out[i] = -out[i];
		return out;
	}

	static double[] reverse(double[] c) {
		double[] out = new double[c.length];
		for (int i = 0; i < c.length; i += 2) {
			out[c.length - 2 - i] = c[i];
			out[c.length - 1 - i] = c[i + 1];
		}
		return out;
	}

	static double signedArea(double[] c) {
		double sum = 0;
		for (int i = 0; i < c.length; i += 2) {
			int j = (i + 2) % c.length;
			// Shoelace sum that wraps back to the first point. poly(0,0, 1,0, 1,1, 0,1) sums to 2,
			// giving area 1, positive for clockwise order on screen.
			sum += c[i] * c[j + 1] - c[j] * c[i + 1];
		}
		return sum / 2;
	}

	/** Scales a contour about the origin. */
	static double[] scaled(double[] c, double s) {
		double[] out = new double[c.length];
		for (int i = 0; i < c.length; i++)
			out[i] = c[i] * s;
		return out;
	}

	/** Brilliant cut from above: a table of edge midpoints and triangular facets around it. */
	void brilliant(double[] outer, double s) {
		region.add(outer);
		int k = outer.length / 2;
		double[] table = new double[outer.length];
		for (int i = 0; i < k; i++) {
			int j = (i + 1) % k;
			// Table corner i is the midpoint of outer edge i, pulled towards the centre by s.
			table[2 * i] = (outer[2 * i] + outer[2 * j]) / 2 * s;
			table[2 * i + 1] = (outer[2 * i + 1] + outer[2 * j + 1]) / 2 * s;
		}
		for (int i = 0; i < k; i++) {
			int j = (i + 1) % k, h = (i + k - 1) % k;
			// Each corner i gets two triangles, one on edge i up to table corner i and one from
			// table corner i-1 over corner i. A square gives 8 triangles plus the table, 9
			// contours.
			outline.add(poly(outer[2 * i], outer[2 * i + 1], outer[2 * j], outer[2 * j + 1],
					table[2 * i], table[2 * i + 1]));
			outline.add(poly(table[2 * h], table[2 * h + 1], outer[2 * i], outer[2 * i + 1],
					table[2 * i], table[2 * i + 1]));
		}
		outline.add(table);
	}

	/** Step cut from above: rings of facets at the given scales around a table. */
	void steps(double[] outer, double... scales) {
		region.add(outer);
		int k = outer.length / 2;
		double[] from = outer;
		for (double s : scales) {
			// Each scale applies to outer itself, not to the previous ring. Each quad joins edge i
			// of the previous ring to edge i of the next.
			double[] to = scaled(outer, s);
			for (int i = 0; i < k; i++) {
				int j = (i + 1) % k;
				outline.add(poly(from[2 * i], from[2 * i + 1], from[2 * j], from[2 * j + 1],
						to[2 * j], to[2 * j + 1], to[2 * i], to[2 * i + 1]));
			}
			from = to;
		}
		outline.add(from);
	}

	/** Upright prism on a regular base of the given sides (corner radius r, height h). */
	void prism(int sides, double r, double h, double rot) {
		double[][] v = new double[sides * 2][];
		int[][] faces = new int[sides + 2][];
		faces[0] = new int[sides];
		faces[1] = new int[sides];
		for (int i = 0; i < sides; i++) {
			double a = rot + 2 * Math.PI * i / sides;
			v[i] = new double[] { r * Math.cos(a), h / 2, r * Math.sin(a) };
			v[sides + i] = new double[] { r * Math.cos(a), -h / 2, r * Math.sin(a) };
			faces[0][i] = i;
			faces[1][i] = sides + i;
			int j = (i + 1) % sides;
			// Side face i joins top edge i-j to the bottom edge below it. Corner order need not be
			// consistent, because solidOf tests faces against the centre.
			faces[2 + i] = new int[] { i, j, sides + j, sides + i };
		}
		solidOf(v, faces);
	}

	/** Pyramid on a regular base, or with twin set a double pyramid (octahedron). */
	void pyramid(int sides, double r, double h, double rot, boolean twin) {
		double[][] v = new double[twin ? sides + 2 : sides + 1][];
		int[][] faces = new int[twin ? sides * 2 : sides + 1][];
		for (int i = 0; i < sides; i++) {
			double a = rot + 2 * Math.PI * i / sides;
			v[i] = new double[] { r * Math.cos(a), twin ? 0 : -h / 2, r * Math.sin(a) };
			int j = (i + 1) % sides;
			faces[i] = new int[] { i, j, sides };
			if (twin)
				faces[sides + i] = new int[] { i, j, sides + 1 };
		}
		v[sides] = new double[] { 0, twin ? h : h / 2, 0 };
		if (twin)
			v[sides + 1] = new double[] { 0, -h, 0 };
		else {
			faces[sides] = new int[sides];
			for (int i = 0; i < sides; i++)
				faces[sides][i] = i;
		}
		solidOf(v, faces);
	}

	/**
	 * Isometric view from (1, 1, 1) with y up: the faces turned towards the viewer go into the
	 * outline, and the convex hull of all corners is the region.
	 */
	void solidOf(double[][] v, int[][] faces) {
		double[] centre = new double[3];
		for (double[] p : v)
			for (int i = 0; i < 3; i++)
				centre[i] += p[i] / v.length;
		double[] flat = new double[v.length * 2];
		for (int i = 0; i < v.length; i++) {
			// Isometric projection: x and z spread right and left, dropping 30 degrees, and y
			// moves straight up the screen.
			flat[2 * i] = (v[i][0] - v[i][2]) * Math.sqrt(3) / 2;
			flat[2 * i + 1] = (v[i][0] + v[i][2]) / 2 - v[i][1];
		}
		for (int[] f : faces) {
			double[] a = v[f[0]], b = v[f[1]], c = v[f[2]];
			double[] u = { b[0] - a[0], b[1] - a[1], b[2] - a[2] };
			double[] w = { c[0] - a[0], c[1] - a[1], c[2] - a[2] };
			double[] normal = { u[1] * w[2] - u[2] * w[1], u[2] * w[0] - u[0] * w[2],
					u[0] * w[1] - u[1] * w[0] };
			double out = 0, view = normal[0] + normal[1] + normal[2];
			for (int i = 0; i < 3; i++)
				out += normal[i] * (a[i] - centre[i]);
			// out says whether the normal points away from the centre, and view whether it points
			// towards (1, 1, 1). Their product is positive exactly when the outer side faces the
			// viewer, whichever way the face's corners run. For the cube, the top and the +x and
			// +z sides pass. Edge-on faces, with a product near 0, are skipped.
			if (out * view <= 1e-9)
				continue;
			double[] face = new double[f.length * 2];
			for (int i = 0; i < f.length; i++) {
				face[2 * i] = flat[2 * f[i]];
				face[2 * i + 1] = flat[2 * f[i] + 1];
			}
			outline.add(face);
		}
		// The hull also covers hidden corners, so the region is the full silhouette.
		region.add(hull(flat));
	}

	/** Convex hull (monotone chain) of a set of points. */
	static double[] hull(double[] pts) {
		int n = pts.length / 2;
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		final double[] p = pts;
		java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int c = Double.compare(p[2 * a], p[2 * b]);
				return c != 0 ? c : Double.compare(p[2 * a + 1], p[2 * b + 1]);
			}
		});
		int[] h = new int[2 * n];
		int k = 0;
		for (int pass = 0; pass < 2; pass++) {
			int start = k;
			for (int s = 0; s < n; s++) {
				int i = order[pass == 0 ? s : n - 1 - s];
				// cross <= 0 drops points that make no turn or a turn the wrong way, so collinear
				// points are left out too.
				while (k >= start + 2 && cross(p, h[k - 2], h[k - 1], i) <= 0)
					k--;
				h[k++] = i;
			}
			// The last point of each chain is the first of the other, so it is removed once per
			// pass, and every hull corner appears once.
			k--;
		}
		double[] out = new double[k * 2];
		for (int i = 0; i < k; i++) {
			out[2 * i] = p[2 * h[i]];
			out[2 * i + 1] = p[2 * h[i] + 1];
		}
		return out;
	}

	static double cross(double[] p, int o, int a, int b) {
		return (p[2 * a] - p[2 * o]) * (p[2 * b + 1] - p[2 * o + 1])
				- (p[2 * a + 1] - p[2 * o + 1]) * (p[2 * b] - p[2 * o]);
	}
}
