package com.dalvibex.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.social.PlayerEntry;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the social interactions screen show the tab-list display name instead of the profile name.
 */
@Mixin(PlayerEntry.class)
public class PlayerEntryMixin {

	/**
	 * Injects at the return of {@code getPlayerName()} in {@link PlayerEntry}.
	 * Reads the player's tab-list name ({@link PlayerInfo#m_105342_()}) and, when it
	 * is not null or empty, returns that name instead of the profile name.
	 *
	 * @param cir callback info used to replace the returned value
	 *            when the tab-list name is available
	 */
	@Inject(method = "m_100600_", at = @At("RETURN"), cancellable = true)
	private void dalvibex$useTabListDisplayName(CallbackInfoReturnable<String> cir) {
		// The client network connection is null when not connected to a server, so the profile
		// name is left as it is.
		Minecraft mc = Minecraft.m_91087_();
		if (mc.m_91403_() == null) return;
		PlayerEntry self = (PlayerEntry) (Object) this;
		PlayerInfo info = mc.m_91403_().m_104949_(self.m_100618_());
		// Only a non-empty tab-list display name overrides the result; otherwise the value
		// computed by getPlayerName is returned unchanged.
		if (info != null && info.m_105342_() != null) {
			String tabName = info.m_105342_().getString();
			if (tabName != null && !tabName.isEmpty()) {
				cir.setReturnValue(tabName);
			}
		}
	}
}
