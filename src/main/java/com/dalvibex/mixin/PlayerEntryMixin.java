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
	 * Esegue l'iniezione in coda a {@code getPlayerName()} di {@link PlayerEntry}.
	 * Legge il nome tab-list del giocatore ({@link PlayerInfo#m_105342_()}) e, se
	 * diverso da null/vuoto, restituisce quel nome invece del nome profilo.
	 *
	 * @param cir callback info usato per sovrascrivere il valore restituito
	 *            se il nome tab list è disponibile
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
