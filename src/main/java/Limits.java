interface Limits {
    final int promptY = GameCanvas.getScreenWidth() - 55;
}
