/**
 * The piece tables, indexed by piece. Side 0 (the player, red, rows 6 to 10) is pieces 0 to 15
 * with its king at 0; side 1 (the reply, black, rows 1 to 5) is 16 to 31 with its king at 16.
 * Each side holds, in order: king, two advisors, two elephants, two horses, two chariots, two
 * cannons and five soldiers. Types 0 to 6 are side 0's kinds in that order and 7 to 13 side 1's.
 * Index 32 is the empty cell: no side and no king.
 */
public interface Copyable {
   int[] pieceType = new int[]{0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 13, -1};
   int[] pieceSide = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1};
   // Image slots 0 to 6 hold the red kinds and 7 to 13 the black, in the order of the types.
   int[] pieceIconIndex = pieceType;
}
