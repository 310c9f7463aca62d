// Stand-in for Minecraft's MouseButtonEvent: where the mouse is and which button (GLFW's numbering).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
