package com.dalvibex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.dalvibex.network.AdminSaveConfigPacket;
import com.dalvibex.network.AdminSaveTOSPacket;
import com.dalvibex.network.DalviBexPackets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.TextComponent;

/**
 * Admin editor for the terms text (MultiLineEditWidget) or the settings file (SettingsFormWidget).
 * Save sends the text and returns to the admin list, where the server's result shows; Cancel
 * returns without sending.
 */
public class AdminEditorScreen extends Screen {
    /**
     * Initial text only; when the screen is rebuilt, the widgets' current text is used instead.
     */
    private final String content;
    private final boolean settings;
    private final Screen parent;

    private MultiLineEditWidget tosEdit;
    private SettingsFormWidget settingsForm;

    public AdminEditorScreen(String title, String content, boolean settings, Screen parent) {
        super(new TextComponent(title));
        this.content = content;
        this.settings = settings;
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Layout with a 10 px margin. On a 320x240 screen the editor is 300 wide and 240 - 24 - 32
        // = 184 tall, so it ends at y 208, above the buttons at y 214.
        int x = 10;
        int y = 24;
        int w = this.f_96543_ - 20;
        int h = this.f_96544_ - y - 32;
        // Init runs again on a resize; the edits so far are carried over.
        String text = content;
        if (settingsForm != null) {
            // Commit first so a value still open in the edit box survives the rebuild.
            settingsForm.commitEdit();
            text = settingsForm.getContent();
        } else if (tosEdit != null) {
            text = tosEdit.getValue();
        }
        if (settings) {
            settingsForm = new SettingsFormWidget(this.f_96547_, x, y, w, h);
            settingsForm.setContent(text);
            // The edit box comes first, so a click on it reaches it before the form below it.
            this.m_142416_(settingsForm.getEditBox());
            this.m_142416_(settingsForm);
        } else {
            tosEdit = new MultiLineEditWidget(this.f_96547_, x, y, w, h);
            tosEdit.setValue(text);
            this.m_142416_(tosEdit);
        }
        // Two 100-wide buttons about the centre with an 8 px gap: Save spans bx-104 to bx-4,
        // Cancel spans bx+4 to bx+104.
        int bx = this.f_96543_ / 2;
        this.m_142416_(new Button(bx - 104, this.f_96544_ - 26, 100, 20, new TextComponent("Save"), b -> save()));
        this.m_142416_(new Button(bx + 4, this.f_96544_ - 26, 100, 20, new TextComponent("Cancel"), b -> this.m_7379_()));
    }

    private void save() {
        if (settings) {
            // Same commit as in init, so an unfinished edit is part of what is sent.
            settingsForm.commitEdit();
            DalviBexPackets.CHANNEL.sendToServer(new AdminSaveConfigPacket(settingsForm.getContent()));
        } else {
            DalviBexPackets.CHANNEL.sendToServer(new AdminSaveTOSPacket(tosEdit.getValue()));
        }
        // Returns at once without waiting for a reply; the server's result shows on the parent.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        // Background first, then the widgets, then the title on top, centred at y 10.
        this.m_7333_(poseStack);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        this.m_93215_(poseStack, this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }
}
