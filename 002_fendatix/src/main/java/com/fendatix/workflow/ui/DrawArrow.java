package com.fendatix.workflow.ui;

import java.awt.Graphics;
import java.awt.Point;

public class DrawArrow {

	/**
	 * Draws an arrow head at Endpoint pointing away from Start; Start and Endpoint must differ or
	 * leng is zero.
	 */
	public static void drawArrow(Graphics g, Point Start, Point Endpoint, double headlen, boolean fill) {
		// determine the polygon points at the line's end for arrow
		double dx = Start.x - Endpoint.x,
			dy = Start.y - Endpoint.y;
		double leng = Math.sqrt(dx*dx + dy*dy);

		// base of the arrow head, headlen back from the tip towards the start
		Point Base = new Point(Endpoint.x, Endpoint.y);
		Base.x = (int) (Base.x + headlen / leng * dx);
		Base.y = (int) (Base.y + headlen / leng * dy);

		// wings on either side of the base
		Point Wing1 = new Point(Base.x, Base.y);
		// Wings sit 0.7 * headlen either side, perpendicular to the line. Start (0,0), Endpoint
		// (100,0), headlen 10 gives Base (90,0) and wings (90,7), (90,-7).
		Wing1.x = (int) (Wing1.x + headlen * 0.7 / leng * dy);
		Wing1.y = (int) (Wing1.y - headlen * 0.7 / leng * dx);
		Point Wing2 = new Point(Base.x, Base.y);
		Wing2.x = (int) (Wing2.x - headlen * 0.7 / leng * dy);
		Wing2.y = (int) (Wing2.y + headlen * 0.7 / leng * dx);

		if(fill) {
		    int xPoints1_tan[] = {Endpoint.x, Wing2.x, Wing1.x};
		        int yPoints1_tan[] = {Endpoint.y, Wing2.y, Wing1.y};

			// paint the arrow head
			g.fillPolygon(xPoints1_tan, yPoints1_tan, 3);
		}
		else {
			// send two lines to show arrow
			g.drawLine(Endpoint.x,Endpoint.y,Wing1.x,Wing1.y);
			g.drawLine(Endpoint.x,Endpoint.y,Wing2.x,Wing2.y);
		}
	}
}
