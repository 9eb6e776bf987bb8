interface SymbolCodes {

    final int rightX = GameCanvas.getScreenWidth() - 20;

    final int[] chars = new int[] { 46, 43, 32 };

    final int halfSize = GameCanvas.getScreenWidth() >> 1;

    final int leftOfCenter = (GameCanvas.getScreenWidth() >> 1) - 16;

    final int rightOfCenter = 48 + SymbolCodes.leftOfCenter;

    final int halfHeight = GameCanvas.getScreenHeight() >> 1;

    final int centerY = GameCanvas.getScreenHeight() >> 1;
}
