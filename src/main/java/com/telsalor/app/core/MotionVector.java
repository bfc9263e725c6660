/*
 * Represents a straight segment from a start point to an end point and classifies it. getDirection
 * maps the segment to one of eight compass directions or POINT, and one overload can snap a
 * near-horizontal or near-vertical diagonal onto that axis. getIntersectionWith reports where two
 * segments cross, banded by how far along each segment the crossing lies. Recognizer builds chains
 * of these segments from stroke points and turns the enum codes into the integers a gesture
 * pattern stores.
 */
package com.telsalor.app.core;

final class MotionVector {
	private PointF startPoint, endPoint;
	
	/**
	 * Integer codes run from 1 to 9. Recognizer stores one per vector and packs them as the
	 * hundreds and units digits of intersection codes.
	 */
	enum Direction {
		POINT (1),
		UP(2),
		UPRIGHT(3),
		RIGHT(4),
		DOWNRIGHT(5),
		DOWN(6),		
		DOWNLEFT(7),
		LEFT(8),		
		UPLEFT(9);
		
		private int value;
		
		private Direction(int value) {
			this.value = value;
		}
		public int getInt() {
			return value;
		}
	}
	/**
	 * Each name pairs a band on this vector with a band on the other. Top means at least 75%
	 * along, Middle means 25% up to 75%, and Bottom means below 25%. None is 0, which Recognizer
	 * treats as no crossing.
	 */
	enum Intersection {
		TopTop(1),
		TopMiddle(2),
		TopBottom(3),
		MiddleTop(4),
		MiddleMiddle(5),
		MiddleBottom(6),
		BottomTop(7),
		BottomMiddle(8),
		BottomBottom(9),
		None(0);
		
		
		private int value;
		
		private Intersection(int value) {
			this.value = value;
		}
		public int getInt() {
			return value;
		}
	}
	
	MotionVector(PointF startPoint, PointF endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}
	
	/**
	 * Returns the angle in degrees between the segment and the x axis, from 0 to 90 whatever the
	 * sign, as acos of |dx| over the length. For (0,0)->(10,1) the length is about 10.05, so the
	 * angle is about 5.7. A zero-length segment divides 0 by 0 and gives NaN.
	 */
	double getXangle() {
		double h = Math.sqrt(Math.pow((startPoint.getX() - endPoint.getX()), 2) + Math.pow((startPoint.getY() - endPoint.getY()), 2));
		return (Math.acos(Math.abs(startPoint.getX() - endPoint.getX()) / h))*180/Math.PI;
	}
	
	/**
	 * Same as getXangle but measured against the y axis, so the two angles of a segment sum to 90.
	 */
	double getYangle() {
		double h = Math.sqrt(Math.pow((startPoint.getX() - endPoint.getX()), 2) + Math.pow((startPoint.getY() - endPoint.getY()), 2));
		return (Math.acos(Math.abs(startPoint.getY() - endPoint.getY()) / h))*180/Math.PI;
	}
	
	PointF getStartPoint() {
		return startPoint; 
	}
	
	PointF getEndPoint() {
		return endPoint;
	}
	
	/**
	 * Assigns a new PointF instead of changing the old one, so a neighbouring vector holding the
	 * same object as its start point keeps its value.
	 */
	void setStartPoint(float x, float y) {
		startPoint = new PointF(x, y);
	}
	
	void setEndPoint(float x, float y) {
		endPoint = new PointF(x, y);
	}
	
	/**
	 * Exact eight-way classification with no tolerance, so any nonzero dx together with any
	 * nonzero dy counts as a diagonal. A growing y reads as DOWN and a shrinking y as UP. Equal
	 * points give POINT.
	 */
	Direction getDirection() {
		Direction result = null;
		
		if (startPoint.getX() == endPoint.getX() && startPoint.getY() < endPoint.getY()) 
			result = Direction.DOWN;
		else if (startPoint.getX() == endPoint.getX() && startPoint.getY() > endPoint.getY()) 
			result = Direction.UP;
		else if (startPoint.getX() > endPoint.getX() && startPoint.getY() == endPoint.getY()) 
			result = Direction.LEFT;
		else if (startPoint.getX() < endPoint.getX() && startPoint.getY() == endPoint.getY()) 
			result = Direction.RIGHT;
		else if (startPoint.getX() < endPoint.getX() && startPoint.getY() < endPoint.getY()) 
			result = Direction.DOWNRIGHT;
		else if (startPoint.getX() < endPoint.getX() && startPoint.getY() > endPoint.getY()) 
			result = Direction.UPRIGHT;
		else if (startPoint.getX() > endPoint.getX() && startPoint.getY() > endPoint.getY()) 
			result = Direction.UPLEFT;
		else if (startPoint.getX() > endPoint.getX() && startPoint.getY() < endPoint.getY()) 
			result = Direction.DOWNLEFT;
		else 
			result = Direction.POINT;
		
		return result; 
	}
	
	/**
	 * Like getDirection(), but a diagonal whose angle to an axis is below both 45 and
	 * rotationAngle snaps to that axis. With rotationAngle 22, (0,0)->(10,1) has an x angle near
	 * 5.7 and becomes RIGHT, while (0,0)->(10,6) at about 31 stays DOWNRIGHT. The x axis is tested
	 * first. Angles are computed only in diagonal branches, where the length is never zero.
	 */
	Direction getDirection(int rotationAngle) {
		Direction direction = Direction.POINT;
		
		if (startPoint.getX() == endPoint.getX() && startPoint.getY() < endPoint.getY()) 
			direction = Direction.DOWN;
		else if (startPoint.getX() == endPoint.getX() && startPoint.getY() > endPoint.getY()) 
			direction = Direction.UP;
		else if (startPoint.getX() > endPoint.getX() && startPoint.getY() == endPoint.getY()) 
			direction = Direction.LEFT;
		else if (startPoint.getX() < endPoint.getX() && startPoint.getY() == endPoint.getY()) 
			direction = Direction.RIGHT;
		else if (startPoint.getX() < endPoint.getX() && startPoint.getY() < endPoint.getY()) {
			double xAngle = getXangle();
			double yAngle = getYangle();
			if (xAngle < 45 && xAngle < rotationAngle) direction = Direction.RIGHT;
			else
			if (yAngle < 45 && yAngle < rotationAngle) direction = Direction.DOWN;
			else
			direction = Direction.DOWNRIGHT;
		}else 
		if (startPoint.getX() < endPoint.getX() && startPoint.getY() > endPoint.getY()) {
			double xAngle = getXangle();
			double yAngle = getYangle();
			if (xAngle < 45 && xAngle < rotationAngle) direction = Direction.RIGHT;
			else
			if (yAngle < 45 && yAngle < rotationAngle) direction = Direction.UP;
			else
			direction = Direction.UPRIGHT;
		}else 
		if (startPoint.getX() > endPoint.getX() && startPoint.getY() > endPoint.getY()) {
			double xAngle = getXangle();
			double yAngle = getYangle();
			if (xAngle < 45 && xAngle < rotationAngle) direction = Direction.LEFT;
			else
			if (yAngle < 45 && yAngle < rotationAngle) direction = Direction.UP;
			else
			direction = Direction.UPLEFT;
		}else 
		if (startPoint.getX() > endPoint.getX() && startPoint.getY() < endPoint.getY()) {
			double xAngle = getXangle();
			double yAngle = getYangle();
			if (xAngle < 45 && xAngle < rotationAngle) direction = Direction.LEFT;
			else
			if (yAngle < 45 && yAngle < rotationAngle) direction = Direction.DOWN;
			else
			direction = Direction.DOWNLEFT;
		}
			 
		return direction; 
	}
	
	/**
	 * Uses the parametric form: ta is the position along this vector and tb the position along the
	 * other, each 0 at the start and 1 at the end.
	 */
	Intersection getIntersectionWith(MotionVector vector) {
		float X1 = startPoint.getX();
		float Y1 = startPoint.getY();
		float X2 = endPoint.getX();
		float Y2 = endPoint.getY();
		
		float X3 = vector.getStartPoint().getX();
		float Y3 = vector.getStartPoint().getY();
		float X4 = vector.getEndPoint().getX();
		float Y4 = vector.getEndPoint().getY();
		
		// d is the determinant of the two direction vectors. It is 0 for parallel or collinear
		// segments and when either segment has zero length, so the divisions below never use a
		// zero d.
		float d = (X2 -X1)*(Y3-Y4)-(X3-X4)*(Y2-Y1);
		
		if (d == 0) 
			return Intersection.None;
		
		float da = (X3-X1)*(Y3-Y4) - (X3-X4)*(Y3-Y1);
		float db = (X2-X1)*(Y3-Y1) - (X3-X1)*(Y2-Y1);
		float ta = da/d;
		float tb = db/d;
		
		// Любая из линий не пересекается
		if (tb < 0 || tb > 1 || ta < 0 || ta > 1)
			return Intersection.None; 
		
		//Пересечение найдено
		//Получим его координаты
		float Xr = X1*(1-ta) + X2*ta;
		float Yr = (1-ta)*Y1 + ta*Y2;
		
		// Вычислим длинну каждого вектора
		double L1 = Math.sqrt(Math.pow(X1 - X2, 2) + Math.pow(Y1 - Y2, 2));
		double L2 = Math.sqrt(Math.pow(X3 - X4, 2) + Math.pow(Y3 - Y4, 2));
		
		// Вычислим длинну от начальной точки каждого вектора до точки пересечения
		double DS1 = Math.sqrt(Math.pow(X1 - Xr, 2) + Math.pow(Y1 - Yr, 2));
		double DS2 = Math.sqrt(Math.pow(X3 - Xr, 2) + Math.pow(Y3 - Yr, 2));
		
		// Вычислим расстояние от начальной точки векторов до точки пересечения в процентах
		double p1 = DS1 / L1 * 100;
		double p2 = DS2 / L2 * 100;
		
		// Bands are checked for this vector first, then for the other. Each interval includes its
		// lower bound, so exactly 75 counts as Top and exactly 25 as Middle.
		if (p1 >= 75 && p2 >= 75)
			return Intersection.TopTop;
		else 
			if (p1 >= 75 && (p2 < 75 && p2 >= 25))
				return Intersection.TopMiddle;
			else
				if (p1 >= 75 && p2 < 25)
					return Intersection.TopBottom;
				else
					if ((p1 >= 25 && p1 < 75) && p2 >= 75)
						return Intersection.MiddleTop;
					else 
						if ((p1 >= 25 && p1 < 75) && (p2 >= 25 && p2 < 75))
							return Intersection.MiddleMiddle;
						else
							if ((p1 >= 25 && p1 < 75) && p2 < 25)
								return Intersection.MiddleBottom;
							else
								if (p1 < 25 && p2 >= 75)
									return Intersection.BottomTop;
								else
									if (p1 <25 && (p2 >= 25 && p2 < 75))
										return Intersection.BottomMiddle;
									else
										if (p1 < 25 && p2 < 25)
											return Intersection.BottomBottom;
		return Intersection.None;
		
	}
}
