/*
 * Holds a mutable pair of integer coordinates that can be set in place, copied from another point,
 * and compared coordinate by coordinate.
 */
package Piano.Reality;

public class Point {
	int x;
	int y;
	
	public Point () {
		this.x = 0;
		this.y = 0;
	}
	
	public Point (int X, int Y) {
		this.x = X;
		this.y = Y;
	}
	
	//Copy Constructor
	public Point (Point copied) {
		this.x = copied.x;
		this.y = copied.y;
	}
	
	public void setPoint(int X, int Y) {
		this.x = X;
		this.y = Y;
	}
	
	public void setPoint(Point other) { setPoint(other.x, other.y); }
	
	/**
	 * Compares both coordinates and does not use Object.equals.
	 */
	public boolean isEquals(Point other) {
		return (this.x == other.x) && (this.y == other.y);
	}
}
