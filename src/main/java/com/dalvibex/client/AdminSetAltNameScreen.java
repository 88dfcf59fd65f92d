/*
 * Lets an admin set or clear a player's alternative username and send it to the server. The
 * widget-building method fills a box with the current value given at construction, capped at
 * MAX_LEN characters, and adds Save and Cancel buttons. Save trims the text and refuses it if a
 * space remains inside; otherwise it sends an AdminSetAltNamePacket for the target UUID and
 * returns to the parent screen. Cancel and the close override return to the parent without sending
 * anything.
 */
package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.AdminSetAltNamePacket;
import com.dalvibex.network.DalviBexPackets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;

/** Set alternative username: single-line text, no spaces, optional (empty = clear). Admin-only. */
public class AdminSetAltNameScreen extends Screen {
    private static final int MAX_LEN = 128;

    private final String targetUuid;
    private final String targetUsername;
    private final Screen parent;
    private final String initialAltName;

    private EditBox altNameBox;

    public AdminSetAltNameScreen(String targetUuid, String targetUsername, String currentAltName, Screen parent) {
        super(new TextComponent("Set alternative username: " + (targetUsername != null ? targetUsername : "?")));
        this.targetUuid = targetUuid;
        this.targetUsername = targetUsername;
        this.parent = parent;
        // A null value becomes "", so the box starts empty when the player has no alt name.
        this.initialAltName = (currentAltName != null) ? currentAltName : "";
    }

    @Override
    protected void m_7856_() {
        // Example: on a 400-px screen the 280-px box starts at x 60, and the two 135-px buttons
        // leave a 10-px gap between them.
        int w = 280;
        int x = (this.f_96543_ - w) / 2;
        int y = this.f_96544_ / 2 - 30;
        altNameBox = new EditBox(this.f_96547_, x, y, w, 20, new TextComponent("Alternative username"));
        altNameBox.m_94199_(MAX_LEN);
        altNameBox.m_94144_(initialAltName);
        this.m_142416_(altNameBox);
        this.m_94718_(altNameBox);
        this.m_142416_(new Button(x, y + 28, 135, 20, new TextComponent("Save"), b -> save()));
        this.m_142416_(new Button(x + 145, y + 28, 135, 20, new TextComponent("Cancel"), b -> this.m_7379_()));
    }

    private void save() {
        // Trimming first means leading and trailing spaces are removed rather than rejected. A
        // value with a space inside, such as "a b", is ignored with no message and the screen
        // stays open.
        String value = altNameBox.m_94155_() != null ? altNameBox.m_94155_().trim() : "";
        if (value.contains(" ")) return;
        // An empty string is sent as it is, which the on-screen hint describes as clearing the
        // name.
        DalviBexPackets.CHANNEL.sendToServer(new AdminSetAltNamePacket(targetUuid, value));
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 50, 0xFFFFFF);
        this.m_93208_(poseStack, this.f_96547_, "No spaces; leave empty to clear", this.f_96543_ / 2, this.f_96544_ / 2 - 38, 0xA0A0A0);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }
}
