// Stand-in for the host (Minecraft/Forge), written for the DalviBex mod; not the real API.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

/** An attack on a living entity; cancelling it stops the damage. */
public class LivingAttackEvent extends EntityEvent {
    public LivingAttackEvent(Entity entity) {
        super(entity);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
