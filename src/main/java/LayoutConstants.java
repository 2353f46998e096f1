/**
 * Interface fields are implicit constants: padding is 7 and gap is 12. rowHeight and footerOffset
 * follow UiUtil.lineHeight.
 */
public interface LayoutConstants {
    int padding = 3 + 2 + 2;
    int rowHeight = 5 + UiUtil.lineHeight + 2;
    int gap = 10 + 2;

    int footerOffset = 10 + UiUtil.lineHeight + 4 + 3;
}
