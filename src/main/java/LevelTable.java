// Start ammo of each level: {grenades, sniper rounds} (4 bits each in the save)
interface LevelTable {
    /**
     * One row per level, ten levels. Each value must stay within 0..15 to fit its 4 save bits.
     */
    final int[][] startAmmo = new int[][] {
            {2, 0}, {3, 5}, {3, 5}, {4, 8}, {4, 8}, {5, 10}, {5, 10}, {6, 12}, {6, 12}, {6, 12}
    };
}
