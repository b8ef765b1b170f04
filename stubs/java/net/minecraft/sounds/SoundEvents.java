// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent VAULT_INSERT_ITEM = new SoundEvent("block.vault.insert_item");
    public static final SoundEvent VAULT_INSERT_ITEM_FAIL = new SoundEvent("block.vault.insert_item_fail");
    public static final SoundEvent VAULT_REJECT_REWARDED_PLAYER = new SoundEvent("block.vault.reject_rewarded_player");
    public static final SoundEvent VAULT_OPEN_SHUTTER = new SoundEvent("block.vault.open_shutter");
    public static final SoundEvent VAULT_ACTIVATE = new SoundEvent("block.vault.activate");
    public static final SoundEvent TRIAL_SPAWNER_DETECT_PLAYER = new SoundEvent("block.trial_spawner.detect_player");
}
