/**
 * Holds three public ints that start at zero. They can be copied field by field from another
 * triple, either at construction or later through copyFrom.
 */
public class IntTriple {
    public int first;
    public int second;
    public int third;

    public IntTriple() {
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }

    public IntTriple(IntTriple other) {
        this.first = other.first;
        this.second = other.second;
        this.third = other.third;
    }

    public void copyFrom(IntTriple other) {
        this.first = other.first;
        this.second = other.second;
        this.third = other.third;
    }
}
