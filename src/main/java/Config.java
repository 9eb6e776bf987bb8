/**
 * Implementers inherit menuTop as a public static final constant.
 */
interface Config {
    // menu lists are centred on menuTop + 106 = y 180, between the title and the soft-key bar
    final int menuTop = 74;
}
