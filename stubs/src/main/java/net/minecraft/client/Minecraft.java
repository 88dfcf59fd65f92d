// Stand-in for the host (Minecraft), written for the DalviBex mod; not the real API.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

/** One player's client. getInstance() is the client whose input or packet is being handled. */
public class Minecraft {
    private static Minecraft current;

    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final Font font = new Font();
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private ClientPacketListener connection;

    public Minecraft(LocalPlayer player, ClientPacketListener connection, Window window) {
        this.f_91074_ = player;
        this.connection = connection;
        this.window = window;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return current;
    }

    public static void setCurrent(Minecraft minecraft) {
        current = minecraft;
    }

    /** setScreen: initialises the new screen at the window's size; null closes the screen. */
    public void m_91152_(Screen screen) {
        // The old screen's removed() is not called here, unlike the game.
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getConnection; null once disconnected */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void disconnected() {
        connection = null;
    }
}
