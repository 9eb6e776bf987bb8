/**
 * Holds two scroll Y positions from Config.menuTop: up at menuTop plus 10, down at menuTop plus
 * 196.
 */
interface ConfigValues
{
    final int scrollUpY = -8 + (106 - 88 + Config.menuTop);
    final int scrollDownY = 106 + (90 + Config.menuTop);
}
