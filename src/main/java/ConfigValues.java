interface ConfigValues
{
    final int baseA = -8 + (106 - 88 + Config.base);
    final int baseB = 106 + (90 + Config.base);
}
