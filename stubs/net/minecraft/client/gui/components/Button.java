package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's button: a label, a position, and what a press does while active. */
public final class Button {

    public interface OnPress {
        void onPress(Button button);
    }

    private final Component message;
    private final OnPress onPress;
    private final int x;
    private final int y;
    public boolean active = true;
    private Tooltip tooltip;

    private Button(Component message, OnPress onPress, int x, int y) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public void onPress() {
        if (active) onPress.onPress(this);
    }

    @Override
    public String toString() {
        return "[" + message.getString() + "] at " + x + "," + y + (active ? "" : " (inactive)")
                + (tooltip == null ? "" : " tooltip: " + tooltip.message().getString());
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /**
         * Width and height are ignored here; the real builder keeps them as the button's size.
         */
        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Button build() { return new Button(message, onPress, x, y); }
    }
}
