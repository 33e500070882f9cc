package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;

/** Stand-in for Minecraft's player: profile, inventory, effects and experience. */
public abstract class Player {

    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Map<Identifier, MobEffectInstance> effects = new LinkedHashMap<>();
    public int experienceLevel;
    public int totalExperience;

    protected Player(GameProfile profile) { this.profile = profile; }

    public UUID getUUID() { return profile.id(); }

    public GameProfile getGameProfile() { return profile; }

    public Inventory getInventory() { return inventory; }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any effect with the same id outright; the real player merges it with the active
        // one, keeping the stronger or longer.
        effects.put(effect.effect(), effect);
        return true;
    }

    public boolean removeEffect(Identifier effect) { return effects.remove(effect) != null; }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Points from this level to the next, as vanilla counts them. */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }
}
