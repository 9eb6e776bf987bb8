interface OffsetTable {
    final int[] table = new int[] {
            0, 1, 2, 3, 4, 5, 6, 8, 10, 12
    };
}
