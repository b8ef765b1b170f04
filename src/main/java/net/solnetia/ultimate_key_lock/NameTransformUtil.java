/*
 * Rewrites a display name into the form a client language needs. transformName picks a branch by
 * language-code prefix, may lowercase the name, may pluralize one word, and for Russian and
 * Ukrainian then puts each word in the genitive. The genitive step receives the already pluralized
 * word. The only shared state is two immutable maps of irregular plurals. getCurrentLanguage
 * supplies the code by reflection, and a code matching no prefix leaves the name unchanged.
 */
package net.solnetia.ultimate_key_lock;

import java.util.Locale;
import java.util.Map;

public final class NameTransformUtil {
    private NameTransformUtil() {}

    /**
     * Irregular Russian plurals, applied to the last word only; genitiveWordRu matches these exact
     * plural forms ("двери" to "дверей", "люки" to "люков"), so a new key usually needs a matching
     * genitive case.
     */
    private static final Map<String, String> RU_PLURAL = Map.of(
            "дверь", "двери",
            "люк",   "люки"
    );

    /**
     * Only one Ukrainian entry; "двері" is not mapped here and genitiveWordUk handles it directly
     * in both branches.
     */
    private static final Map<String, String> UK_PLURAL = Map.of(
            "люк", "люки"
    );

    /**
     * Reads the current client language code via reflection.
     * Returns "en_us" when the client classes or options are not available.
     */
    public static String getCurrentLanguage() {
        // Reflection keeps this class loadable without client classes; a missing class, member,
        // null options object or failed cast all end in the catch.
        try {
            Class<?> mcClass = Class.forName("net.minecraft.client.Minecraft");
            Object mc = mcClass.getMethod("getInstance").invoke(null);
            if (mc == null) return "en_us";
            Object options = mcClass.getField("options").get(mc);
            String code = (String) options.getClass().getField("languageCode").get(options);
            // Lowercased with the root locale so the prefix checks in transformName match
            // regardless of the case the client reports.
            return code != null ? code.toLowerCase(Locale.ROOT) : "en_us";
        } catch (Exception e) {
            return "en_us";
        }
    }

    /**
     * Full transformation pipeline: word-case + plural + grammatical case.
     *
     * Grammar rules:
     *   fr_*, es_*  — lowercased, plural: first word pluralized
     *   vi_*        — lowercase
     *   pt_*        — plural: first word pluralized
     *   it_*        — lowercased, plural: first word pluralized (Italian endings)
     *   en_*        — plural: last word pluralized
     *   ru_*        — lowercased, plural of last word via lookup, then genitive
     *   uk_*        — lowercased, plural of last word via lookup, then genitive
     */
    public static String transformName(String name, String lang, boolean isPlural) {
        // Prefixes are tested in order and never overlap; lang must be non-null, since startsWith
        // on null throws.
        if (lang.startsWith("fr_") || lang.startsWith("es_")) {
            name = name.toLowerCase(Locale.ROOT);
            if (isPlural) name = pluralizeFirstWord(name);
        } else if (lang.startsWith("vi_")) {
            name = name.toLowerCase(Locale.ROOT);
        } else if (lang.startsWith("pt_")) {
            if (isPlural) name = pluralizeFirstWord(name);
        } else if (lang.startsWith("it_")) {
            name = name.toLowerCase(Locale.ROOT);
            if (isPlural) name = pluralizeFirstWordItalian(name);
        } else if (lang.startsWith("en_")) {
            if (isPlural) name = pluralizeLastWord(name);
        } else if (lang.startsWith("ru_")) {
            name = name.toLowerCase(Locale.ROOT);
            if (isPlural) name = pluralizeLastWordLookup(name, RU_PLURAL);
            // Runs for singular names too, so "дверь" becomes "двери"; a plural traces as "дверь"
            // to "двери" via RU_PLURAL, then to "дверей".
            name = toGenitiveRu(name, isPlural);
        } else if (lang.startsWith("uk_")) {
            name = name.toLowerCase(Locale.ROOT);
            if (isPlural) name = pluralizeLastWordLookup(name, UK_PLURAL);
            name = toGenitiveUk(name, isPlural);
        }
        return name;
    }

    /**
     * Example: "porta de ferro" becomes "portas de ferro"; a first word already ending in s, x or
     * z is left as is, and the empty check keeps charAt from reading index -1.
     */
    private static String pluralizeFirstWord(String name) {
        if (name.isEmpty()) return name;
        int i = name.indexOf(' ');
        String first = i == -1 ? name : name.substring(0, i);
        String rest  = i == -1 ? "" : name.substring(i);
        char last = first.charAt(first.length() - 1);
        if (last != 's' && last != 'x' && last != 'z') first += "s";
        return first + rest;
    }

    private static String pluralizeFirstWordItalian(String name) {
        if (name.isEmpty()) return name;
        int i = name.indexOf(' ');
        String first = i == -1 ? name : name.substring(0, i);
        String rest  = i == -1 ? "" : name.substring(i);
        // Only the first word changes: "porta" to "porte", "cancello" to "cancelli", "chiave" to
        // "chiavi"; other endings pass unchanged.
        if (first.endsWith("a"))      first = first.substring(0, first.length() - 1) + "e";
        else if (first.endsWith("o")) first = first.substring(0, first.length() - 1) + "i";
        else if (first.endsWith("e")) first = first.substring(0, first.length() - 1) + "i";
        return first + rest;
    }

    /**
     * Example: "iron door" becomes "iron doors", while "oak box" stays the same; the prefix keeps
     * its trailing space so the join needs none.
     */
    private static String pluralizeLastWord(String name) {
        if (name.isEmpty()) return name;
        int i = name.lastIndexOf(' ');
        String prefix = i == -1 ? "" : name.substring(0, i + 1);
        String last   = i == -1 ? name : name.substring(i + 1);
        char c = last.charAt(last.length() - 1);
        if (c != 's' && c != 'x' && c != 'z') last += "s";
        return prefix + last;
    }

    /**
     * Lookup is exact and case-sensitive, which is why callers lowercase first; a last word absent
     * from the map passes through unchanged.
     */
    private static String pluralizeLastWordLookup(String name, Map<String, String> lookup) {
        if (name.isEmpty()) return name;
        int i = name.lastIndexOf(' ');
        String prefix = i == -1 ? "" : name.substring(0, i + 1);
        String last   = i == -1 ? name : name.substring(i + 1);
        return prefix + lookup.getOrDefault(last, last);
    }

    // -------------------------------------------------------------------------
    // Genitive
    // -------------------------------------------------------------------------

    private static String toGenitiveRu(String name, boolean isPlural) {
        if (name.isEmpty()) return name;
        // "ворота" is six characters, so substring(6) keeps whatever follows it; any name that
        // merely starts with this word takes this branch and skips all other rules.
        if (name.startsWith("ворота")) return "ворот" + name.substring(6);

        // Splits on single spaces, then rejoins with single spaces; a double space yields an empty
        // word, which genitiveWordRu returns unchanged.
        String[] words = name.split(" ");
        StringBuilder sb = new StringBuilder();
        // Once a preposition or conjunction is met, it and every later word are copied as is.
        // Example: in "дверь из дуба" only the head word is declined, giving "двери из дуба".
        boolean frozen = false;
        for (int i = 0; i < words.length; i++) {
            if (i > 0) sb.append(' ');
            if (frozen) { sb.append(words[i]); continue; }
            boolean isStop = words[i].equals("из") || words[i].equals("с") || words[i].equals("со")
                    || words[i].equals("в") || words[i].equals("на") || words[i].equals("и");
            sb.append(isStop ? words[i] : genitiveWordRu(words[i], isPlural));
            if (isStop) frozen = true;
        }
        return sb.toString();
    }

    /**
     * Same freezing scheme with Ukrainian stop words; there is no special case for a leading word
     * here.
     */
    private static String toGenitiveUk(String name, boolean isPlural) {
        if (name.isEmpty()) return name;

        String[] words = name.split(" ");
        StringBuilder sb = new StringBuilder();
        boolean frozen = false;
        for (int i = 0; i < words.length; i++) {
            if (i > 0) sb.append(' ');
            if (frozen) { sb.append(words[i]); continue; }
            boolean isStop = words[i].equals("з") || words[i].equals("зі") || words[i].equals("із")
                    || words[i].equals("і") || words[i].equals("та") || words[i].equals("зо");
            sb.append(isStop ? words[i] : genitiveWordUk(words[i], isPlural));
            if (isStop) frozen = true;
        }
        return sb.toString();
    }

    private static String genitiveWordRu(String word, boolean isPlural) {
        if (word.isEmpty()) return word;
        if (word.equals("из") || word.equals("с") || word.equals("со")
                || word.equals("в") || word.equals("на") || word.equals("и")) return word;

        // Rules are checked top-down and the first matching suffix wins. Example: plural
        // "железный" becomes "железных", singular becomes "железного".
        if (isPlural) {
            if (word.equals("двери"))        return "дверей";
            if (word.equals("люки"))         return "люков";
            if (word.endsWith("ый") || word.endsWith("ой")) return word.substring(0, word.length()-2) + "ых";
            if (word.endsWith("ий"))         return word.substring(0, word.length()-2) + "их";
            if (word.endsWith("ая"))         return word.substring(0, word.length()-2) + "ых";
            if (word.endsWith("ых") || word.endsWith("их")) return word;
            if (word.endsWith("к"))          return word + "ов";
            if (word.endsWith("а"))          return word.substring(0, word.length()-1) + "ы";
            if (word.endsWith("о"))          return word.substring(0, word.length()-1) + "а";
        } else {
            // Words already ending in a genitive adjective suffix are returned as is, so a name
            // already in the genitive is not declined again.
            if (word.endsWith("ого") || word.endsWith("его")) return word;
            if (word.endsWith("ый"))   return word.substring(0, word.length()-2) + "ого";
            if (word.endsWith("ий"))   return word.substring(0, word.length()-2) + "его";
            if (word.endsWith("ая"))   return word.substring(0, word.length()-2) + "ой";
            if (word.endsWith("ь"))    return word.substring(0, word.length()-1) + "и";
            // Must precede the bare "а" rule: "ручка" gives "ручки" here, whereas the later rule
            // would yield "ручкы".
            if (word.endsWith("ка"))   return word.substring(0, word.length()-2) + "ки";
            if (word.endsWith("га"))   return word.substring(0, word.length()-2) + "ги";
            if (word.endsWith("ец"))   return word.substring(0, word.length()-2) + "ца";
            if (word.endsWith("к"))    return word + "а";
            if (word.endsWith("а"))    return word.substring(0, word.length()-1) + "ы";
            if (word.endsWith("о"))    return word.substring(0, word.length()-1) + "а";
        }
        // Words matching no rule, including soft-sign-free nouns outside these endings, are
        // returned unchanged.
        return word;
    }

    private static String genitiveWordUk(String word, boolean isPlural) {
        if (word.isEmpty()) return word;
        if (word.equals("з") || word.equals("зі") || word.equals("із")
                || word.equals("і") || word.equals("та") || word.equals("зо")) return word;

        // Plural rules first turn the two known plural nouns into their genitives, then adjective
        // endings "ий" and "ій" into "их" and "іх", then noun endings.
        if (isPlural) {
            if (word.equals("двері"))        return "дверей";
            if (word.equals("люки"))         return "люків";
            if (word.endsWith("ий"))         return word.substring(0, word.length()-2) + "их";
            if (word.endsWith("ій"))         return word.substring(0, word.length()-2) + "іх";
            if (word.endsWith("ова"))        return word.substring(0, word.length()-3) + "ових";
            // Drops only the final letter and appends "их": "залізна" becomes "залізних".
            if (word.endsWith("на") || word.endsWith("ва") || word.endsWith("жа") || word.endsWith("ра"))
                                             return word.substring(0, word.length()-1) + "их";
            if (word.endsWith("их") || word.endsWith("іх")) return word;
            if (word.endsWith("к"))          return word + "ів";
            if (word.endsWith("а"))          return word.substring(0, word.length()-1) + "и";
            if (word.endsWith("о"))          return word.substring(0, word.length()-1) + "а";
        } else {
            if (word.endsWith("ого") || word.endsWith("ього")) return word;
            // Matched by whole word because its ending "і" is covered by no suffix rule below.
            if (word.equals("двері"))        return "дверей";
            if (word.endsWith("ий"))         return word.substring(0, word.length()-2) + "ого";
            if (word.endsWith("ій"))         return word.substring(0, word.length()-2) + "ього";
            // Example: "кухня" becomes "кухні".
            if (word.endsWith("ня"))         return word.substring(0, word.length()-2) + "ні";
            if (word.endsWith("ка"))         return word.substring(0, word.length()-2) + "ки";
            if (word.endsWith("ова"))        return word.substring(0, word.length()-3) + "ової";
            if (word.endsWith("ове"))        return word.substring(0, word.length()-3) + "ового";
            if (word.endsWith("на") || word.endsWith("ва") || word.endsWith("жа") || word.endsWith("ра"))
                                             return word.substring(0, word.length()-1) + "ої";
            if (word.endsWith("а"))          return word.substring(0, word.length()-1) + "и";
            // Masculine nouns ending in "к" take "а": "замок" becomes "замока".
            if (word.endsWith("к"))          return word + "а";
            if (word.endsWith("о"))          return word.substring(0, word.length()-1) + "а";
        }
        return word;
    }
}
