/**
 * Interface fields are implicit constants: padding is 7 and gap is 12. rowHeight and footerOffset
 * follow Game.lineHeight.
 */
public interface LayoutConstants {
    int padding = 3 + 2 + 2;
    int rowHeight = 5 + Game.lineHeight + 2;
    int gap = 10 + 2;

    int footerOffset = 10 + Game.lineHeight + 4 + 3;
}
