interface SymbolCodes {

    final int keypadFooterY = GameCanvas.getScreenWidth() - 20;

    final int[] digitGaps = new int[] { 46, 43, 32 };

    final int keypadTop = GameCanvas.getScreenWidth() >> 1;

    final int gaugeTop = (GameCanvas.getScreenWidth() >> 1) - 16;

    final int gaugeMid = 48 + SymbolCodes.gaugeTop;

    final int introTextX = GameCanvas.getScreenHeight() >> 1;

    final int introWrapWidth = GameCanvas.getScreenHeight() >> 1;
}
