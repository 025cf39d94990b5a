// Stand-in for the game's ChatFormatting: the text colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, GRAY, GOLD, YELLOW, WHITE, AQUA
}
