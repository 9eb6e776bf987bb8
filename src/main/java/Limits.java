/**
 * Holds one Y position set 55 pixels less than GameCanvas.screenWidth().
 */
interface Limits {
    final int promptY = GameCanvas.screenWidth() - 55;
}
