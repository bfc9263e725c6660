/*
 * Models a straight segment between two screen points and classifies it for gesture matching.
 * Direction maps the segment onto eight compass directions plus POINT, with a larger y meaning
 * down. The overload that takes a rotation angle uses getXangle and getYangle to snap nearly
 * horizontal or vertical diagonals onto the axis. Intersection finds where two segments cross and
 * grades the crossing by how far along each segment it lies. Every enum code is a single digit,
 * and Recognizer packs these codes into three-digit crossing values.
 */
package com.welridor.api;

final class MotionVector
{
	private PointF startPoint;
	private PointF endPoint;
	
	MotionVector(PointF startPoint, PointF endPoint)
	{
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}
	
	/**
	 * Gives the angle in degrees, from 0 to 90, between the segment and the horizontal axis, using
	 * cos = |dx| / length. For (0,0) to (3,4): length 5, cos 0.6, about 53.13. A zero-length
	 * segment divides 0 by 0 and yields NaN, and getDirection(int) calls it only for diagonal
	 * segments.
	 */
	double getXangle()
	{
		double Length = Math.sqrt(Math.pow(startPoint.getX() - endPoint.getX(), 2) + Math.pow(startPoint.getY() - endPoint.getY(), 2));
		
		double Width = Math.abs(startPoint.getX() - endPoint.getX());
		
		double cos = Width/Length;
		
		double anlge = Math.acos(cos) * 180 / Math.PI;
		
		return anlge;
	}
	
	/**
	 * Measures the same angle against the vertical axis, so the two results add up to 90. For
	 * (0,0) to (3,4): cos 0.8, about 36.87.
	 */
	double getYangle()
	{
		double Length =  Math.sqrt(Math.pow(startPoint.getX() - endPoint.getX(), 2) + Math.pow(startPoint.getY() - endPoint.getY(), 2));
		
		double Hight = Math.abs(startPoint.getY() - endPoint.getY());
		
		double cos = Hight/Length;
		
		double anlge = Math.acos(cos) * 180 / Math.PI;
		
		return anlge;
	}
	
	PointF getStartPoint()
	{
		return startPoint;
	}
	
	PointF getEndPoint()
	{
		return endPoint;
	}
	
	void setStartPoint(float x, float y)
	{
		startPoint = new PointF(x, y);
	}
	
	/**
	 * Replaces the point object rather than changing it, so a PointF shared as the next vector's
	 * start point by Recognizer.buildMotionVectors is left untouched.
	 */
	void setEndPoint(float x, float y)
	{
		endPoint = new PointF(x, y);
	}

	/**
	 * Codes run from 1 to 9, so each fits in one decimal digit of the packed crossing code.
	 */
	enum Direction
	{
		POINT(1),
		UP(2),
		UPRIGHT(3),
		RIGHT(4),
		DOWNRIGHT(5),
		DOWN(6),
		DOWNLEFT(7),
		LEFT(8),
		UPLEFT(9);
		private int value;
		Direction(int value)
		{
			this.value = value;
		}
		public int getInt()
		{
			return value;
		}
	};
		
	/**
	 * Compares the two ends with exact float equality. Equal points, or any NaN coordinate, fall
	 * through to POINT.
	 */
	Direction getDirection()
	{
		return	startPoint.getX()==endPoint.getX() && startPoint.getY()<endPoint.getY() ? Direction.DOWN :
				startPoint.getX()==endPoint.getX() && startPoint.getY()>endPoint.getY() ? Direction.UP :
				startPoint.getX()>endPoint.getX() && startPoint.getY()==endPoint.getY() ? Direction.LEFT :
				startPoint.getX()<endPoint.getX() && startPoint.getY()==endPoint.getY() ? Direction.RIGHT :
				startPoint.getX()<endPoint.getX() && startPoint.getY()<endPoint.getY() ? Direction.DOWNRIGHT :
				startPoint.getX()<endPoint.getX() && startPoint.getY()>endPoint.getY() ? Direction.UPRIGHT :
				startPoint.getX()>endPoint.getX() && startPoint.getY()>endPoint.getY() ? Direction.UPLEFT :
				startPoint.getX()>endPoint.getX() && startPoint.getY()<endPoint.getY() ? Direction.DOWNLEFT : Direction.POINT;
	}
	
	/**
	 * Works like getDirection(), but a diagonal is snapped to an axis when its angle to that axis
	 * is below both 45 and rotationAngle, so any threshold above 45 acts as 45. With rotationAngle
	 * 22, (0,0) to (10,1) has an x-angle near 5.7 and becomes RIGHT, while (0,0) to (3,4) has
	 * angles 53.1 and 36.9 and stays DOWNRIGHT.
	 */
	Direction getDirection(int rotationAngle)
	{
		Direction direction;
		if(startPoint.getX()==endPoint.getX() && startPoint.getY()<endPoint.getY())
		{
			direction = Direction.DOWN; // down
		}
		else if(startPoint.getX()==endPoint.getX() && startPoint.getY()>endPoint.getY())
		{
			direction = Direction.UP; // up
		}
		else if(startPoint.getX()>endPoint.getX() && startPoint.getY()==endPoint.getY())
		{
			direction = Direction.LEFT;
		}
		else if(startPoint.getX()<endPoint.getX() && startPoint.getY()==endPoint.getY())
		{
			direction = Direction.RIGHT;
		}
		else if(startPoint.getX()<endPoint.getX() && startPoint.getY()<endPoint.getY())
		{
			// right-down
			double XAngel = getXangle();
			double YAngel = getYangle();

			if(XAngel < 45 && XAngel<rotationAngle)
			{
				direction = Direction.RIGHT;
			}
			else if(YAngel < 45 && YAngel<rotationAngle)
			{
				direction = Direction.DOWN;
			}
			else
			{
				direction = Direction.DOWNRIGHT;
			}
		}
		else if(startPoint.getX()<endPoint.getX() && startPoint.getY()>endPoint.getY())
		{
			// right-up
			double XAngel = getXangle();
			double YAngel = getYangle();
			if(XAngel < 45 && XAngel<rotationAngle)
			{
				direction = Direction.RIGHT;
			}
			else if(YAngel < 45 && YAngel<rotationAngle)
			{
				direction = Direction.UP;
			}
			else
			{
				direction = Direction.UPRIGHT;
			}
		}
		else if(startPoint.getX()>endPoint.getX() && startPoint.getY()>endPoint.getY())
		{
			// left-up
			double XAngel = getXangle();
			double YAngel = getYangle();
			if(XAngel < 45 && XAngel<rotationAngle)
			{
				direction = Direction.LEFT;
			}
			else if(YAngel < 45 && YAngel<rotationAngle)
			{
				direction = Direction.UP;
			}
			else
			{
				direction = Direction.UPLEFT;
			}
		}
		else if(startPoint.getX()>endPoint.getX() && startPoint.getY()<endPoint.getY())
		{
			// left-down
			double XAngel = getXangle();
			double YAngel = getYangle();
			if(XAngel < 45 && XAngel<rotationAngle)
			{
				direction = Direction.LEFT;
			}
			else if(YAngel < 45 && YAngel<rotationAngle)
			{
				direction = Direction.DOWN;
			}
			else
			{
				direction = Direction.DOWNLEFT;
			}
		}
		else
		{
			direction = Direction.POINT;
		}
		
		return direction;
	}
	
	/**
	 * The first word grades where the crossing lies along this segment and the second word grades
	 * it along the other segment: at 75 percent or more from the start point, from 25 to under 75,
	 * or under 25. None (0) means the segments do not cross.
	 */
	enum Intersection
	{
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
		Intersection(int value)
		{
			this.value = value;
		}
		public int getInt()
		{
			return value;
		}
	};
	
	/**
	 * Solves both segments as parametric lines, where t locates the crossing on this segment and s
	 * on the other, and both must lie in [0, 1]. Parallel, collinear or zero-length segments make
	 * the denominator 0 and give None. Example: (0,0)-(4,0) against (1,-2)-(1,2) gives t 0.25 and
	 * s 0.5, crossing at (1,0), and percents 25 and 50 yield MiddleMiddle.
	 */
	Intersection getIntersectionWith(MotionVector vector)
	{
		float x1 = startPoint.getX();
		float y1 = startPoint.getY();
		float x2 = endPoint.getX();
		float y2 = endPoint.getY();
		float x3 = vector.getStartPoint().getX();
		float y3 = vector.getStartPoint().getY();
		float x4 = vector.getEndPoint().getX();
		float y4 = vector.getEndPoint().getY();
		
		float denominator = (x2-x1)*(y3-y4) - (x3-x4)*(y2-y1);
		
		if (denominator == 0)
		{
			return Intersection.None;
		}
		else
		{
			float x = 0, y = 0;
			float dt = (x3-x1)*(y3-y4) - (y3-y1)*(x3-x4);
			float ds = (x2-x1)*(y3-y1) - (x3-x1)*(y2-y1);
			float t = dt/denominator;
			float s = ds/denominator;
			
			if (s >= 0 && s <= 1 && t >= 0 && t <= 1)
			{
				x = (1-t)*x1 + t*x2;
				y = (1-t)*y1 + t*y2;
				
				double length1 =  Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
				double length2 =  Math.sqrt(Math.pow(x3 - x4, 2) + Math.pow(y3 - y4, 2));
				double distance1 = Math.sqrt(Math.pow(x1 - x, 2) + Math.pow(y1 - y, 2));
				double distance2 = Math.sqrt(Math.pow(x3 - x, 2) + Math.pow(y3 - y, 2));

				// Distance from the start over the segment length equals t or s times 100, so
				// exactly 25 already counts as Middle.
				double percent1 = (distance1/length1)*100;
				double percent2 = (distance2/length2)*100;
			    
			    if(percent1>=75 && percent2>=75)
			    {
			    	return Intersection.TopTop;
			    }
			    else if(percent1>=75 && (percent2<75 && percent2>=25))
			    {
			    	return Intersection.TopMiddle;
			    }
			    else if(percent1>=75 && percent2<25)
			    {
			    	return Intersection.TopBottom;
			    }
			    else if((percent1>=25 && percent1<75) && percent2>=75)
			    {
			    	return Intersection.MiddleTop;
			    }
			    else if((percent1>=25 && percent1<75) && (percent2>=25 && percent2<75))
			    {
			    	return Intersection.MiddleMiddle;
			    }
			    else if((percent1>=25 && percent1<75) && percent2<25)
			    {
			    	return Intersection.MiddleBottom;
			    }
			    else if(percent1<25 && percent2>=75)
			    {
			    	return Intersection.BottomTop;
			    }
			    else if(percent1<25 && (percent2>=25 && percent2<75))
			    {
			    	return Intersection.BottomMiddle;
			    }
			    else if(percent1<25 && percent2<25)
			    {
			    	return Intersection.BottomBottom;
			    }
			    
			}
		}
		return Intersection.None;
	}
}
