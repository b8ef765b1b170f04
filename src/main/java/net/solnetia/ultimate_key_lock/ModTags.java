/*
 * Declares the block tag key ultimate_key_lock:lockable; which blocks it covers depends on the
 * data packs that fill that tag.
 */
package net.solnetia.ultimate_key_lock;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class ModTags {
    public static final TagKey<Block> LOCKABLE = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("ultimate_key_lock", "lockable")
    );
}
