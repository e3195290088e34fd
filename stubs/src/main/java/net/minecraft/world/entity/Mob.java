// Stand-in for Minecraft's mob, written for this project's stand-in server.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi, persistenceRequired;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    /**
     * Only recorded; this stub has no isPersistenceRequired to read it back.
     */
    public void setPersistenceRequired() { this.persistenceRequired = true; }

    public InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
}
