interface Limits {
    final int limit = GameCanvas.getScreenWidth() - 55;
}
