/**
 * Holds one fixed table of ten track indexes: 0 to 6, then 8, 10 and 12.
 */
interface OffsetTable {
    final int[] preloadTracks = new int[] {
            0, 1, 2, 3, 4, 5, 6, 8, 10, 12
    };
}
