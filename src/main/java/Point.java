/**
 * Holds a mutable integer x/y position. It is built at the origin, from two values, or as a copy,
 * and sameAs compares by value rather than identity.
 */
public class Point implements Copyable {
    public int posX;
    public int posY;

    Point() {
        this.posX = 0;
        this.posY = 0;
    }

    Point(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    Point(Point point) {
        this.posX = point.posX;
        this.posY = point.posY;
    }

    public boolean sameAs(Point point) {
        if (point.posX == this.posX && point.posY == this.posY) {
            return true;
        }

        return false;
    }
}
