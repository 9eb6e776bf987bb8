/**
 * Holds layout values computed once from GameCanvas screen sizes, plus a fixed three-value gap
 * table; gaugeMid equals half the screen width plus 32.
 */
interface SymbolCodes {

    final int keypadFooterY = GameCanvas.screenWidth() - 20;

    final int[] digitGaps = new int[] { 46, 43, 32 };

    final int keypadTop = GameCanvas.screenWidth() >> 1;

    final int gaugeTop = (GameCanvas.screenWidth() >> 1) - 16;

    final int gaugeMid = 48 + SymbolCodes.gaugeTop;

    final int introTextX = GameCanvas.screenHeight() >> 1;

    final int introWrapWidth = GameCanvas.screenHeight() >> 1;
}
