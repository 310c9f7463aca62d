// Stand-in for the Minecraft client: its GUI size, font and current screen. Stopping the game and
// leaving the world are only recorded.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;

public class Minecraft {
    public final int guiWidth;
    public final int guiHeight;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public boolean stopped;
    public boolean leftWorld;

    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public void stop() {
        stopped = true;
    }

    public void disconnect() {
        leftWorld = true;
    }
}
