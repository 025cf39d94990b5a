// Stand-in for the game's Style: colour, click event and hover event of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    private ChatFormatting colour;
    public ClickEvent click;
    private HoverEvent hover;

    public Style m_131140_(ChatFormatting colour) {
        this.colour = colour;
        return this;
    }

    public Style m_131142_(ClickEvent click) {
        this.click = click;
        return this;
    }

    public Style m_131144_(HoverEvent hover) {
        this.hover = hover;
        return this;
    }
}
