// Stand-in for Minecraft (Mojang names): only what the mod, its mixins and the host's part call.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

/** A translation key and its arguments; the format's "%s" are filled in order through getArgument. */
public class TranslatableContents implements ComponentContents {
    private String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    public FormattedText getArgument(int index) {
        Object arg = args[index];
        return arg instanceof Component c ? c : Component.literal(String.valueOf(arg));
    }

    @Override
    public String resolve() {
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < format.length()) {
            int at = format.indexOf("%s", i);
            if (at < 0) break;
            out.append(format, i, at);
            out.append(next < args.length ? getArgument(next++).getString() : "%s");
            i = at + 2;
        }
        return out.append(format.substring(i)).toString();
    }
}
