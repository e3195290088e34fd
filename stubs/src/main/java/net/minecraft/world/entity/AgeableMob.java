// Stand-in for Minecraft's ageable mob, written for this project's stand-in server.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A negative age is a baby. */
public class AgeableMob extends Mob {
    private int age;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return age < 0; }
    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }
}
