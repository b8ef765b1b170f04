/*
 * Exercises key names. Locking a pair of doors gives the plural block name and a lone door the
 * singular, transformed for the client's language. NameTransformUtil.transformName is then checked
 * directly for each language, with a plural flag.
 */
package net.solnetia.ultimate_key_lock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

import org.junit.jupiter.api.Test;

/** Job 12: a key's name gives the block's name in the player's language, by NameTransformUtil's rules. */
class KeyNameTest extends ModTestBase {

    @Test
    void keyOfDoubleDoorIsNamedInRussian() {
        // The client's language is set before any lock is made, so the key names below are built
        // in Russian.
        Minecraft.getInstance().options.languageCode = "ru_ru";
        BlockPos pos = new BlockPos(0, 64, 0);
        placeDoor(pos, Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);
        // A right-hinged neighbour makes the first door a pair. The door four blocks away stands
        // alone.
        placeDoor(pos.offset(1, 0, 0), Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.RIGHT);
        placeDoor(pos.offset(4, 0, 0), Blocks.OAK_DOOR, Direction.NORTH, DoorHingeSide.LEFT);

        useWith(alice, key(), pos);
        assertEquals("Key to дубовых дверей", name(held(alice)));
        useWith(alice, key(), pos.offset(4, 0, 0));
        assertEquals("Key to дубовой двери", name(held(alice)));
    }

    @Test
    void pluralOfFirstOrLastWordAndCase() {
        // The plural goes on the last word in English and on the first word in French, Spanish and
        // Portuguese. A word already ending in s or x is left as is. The first letter is lowered
        // in French, Spanish and Vietnamese but kept in English, Portuguese and German.
        assertEquals("Oak Doors", t("Oak Door", "en_us", true));
        assertEquals("Oak Door", t("Oak Door", "en_gb", false));
        assertEquals("Iron Bars", t("Iron Bars", "en_us", true));
        assertEquals("portes en chêne", t("Porte en chêne", "fr_fr", true));
        assertEquals("choux de mer", t("Choux de mer", "fr_fr", true));
        assertEquals("trappe en chêne", t("Trappe en chêne", "fr_fr", false));
        assertEquals("puertas de roble", t("Puerta de roble", "es_es", true));
        assertEquals("Portas de Carvalho", t("Porta de Carvalho", "pt_br", true));
        assertEquals("cửa gỗ sồi", t("Cửa Gỗ Sồi", "vi_vn", true));
        assertEquals("Eichentür", t("Eichentür", "de_de", true));
    }

    @Test
    void italianEndings() {
        // Italian endings: a becomes e, o and e become i, and a word ending in a consonant is
        // unchanged. The singular is only lowered.
        assertEquals("porte di quercia", t("Porta di quercia", "it_it", true));
        assertEquals("cancelli", t("Cancello", "it_it", true));
        assertEquals("bauli", t("Baule", "it_it", true));
        assertEquals("bar", t("Bar", "it_it", true));
        assertEquals("porta di quercia", t("Porta di quercia", "it_it", false));
    }

    @Test
    void russianGenitiveStopsAtPrepositions() {
        // Even the singular flag changes the Russian words, and only the words before a
        // preposition change. With the plural flag, the first two cases give different forms.
        assertEquals("дубовой двери", t("Дубовая дверь", "ru_ru", false));
        assertEquals("дубового люка", t("Дубовый люк", "ru_ru", false));
        assertEquals("бочки", t("Бочка", "ru_ru", false));
        assertEquals("двери из дуба", t("Дверь из дуба", "ru_ru", false));
        assertEquals("ворот", t("Ворота", "ru_ru", false));
        assertEquals("дубовых дверей", t("Дубовая дверь", "ru_ru", true));
        assertEquals("дубовых люков", t("Дубовый люк", "ru_ru", true));
    }

    @Test
    void ukrainianGenitiveStopsAtPrepositions() {
        // The same rules in Ukrainian: changes stop at the preposition, and the plural flag gives
        // other endings.
        assertEquals("дубового люка", t("Дубовий люк", "uk_ua", false));
        assertEquals("скрині", t("Скриня", "uk_ua", false));
        assertEquals("дубової хвіртки", t("Дубова хвіртка", "uk_ua", false));
        assertEquals("дверей з дуба", t("Двері з дуба", "uk_ua", false));
        assertEquals("дубових люків", t("Дубовий люк", "uk_ua", true));
    }

    private static String t(String name, String lang, boolean plural) {
        // Calls NameTransformUtil.transformName with the name, language code and plural flag.
        return NameTransformUtil.transformName(name, lang, plural);
    }
}
