// Stand-in for the game's HoverEvent: what hovering over the text shows (f_130831_: a text).
package net.minecraft.network.chat;

public class HoverEvent {
    public enum Action { f_130831_ }

    private final Action action;
    private final Object value;

    public HoverEvent(Action action, Object value) {
        this.action = action;
        this.value = value;
    }
}
