/*
 * Converts legacy section-coded strings to Adventure Components, and Components back to plain
 * text, both singly and as lore lists. The list methods run each element through the single-value
 * method. Null input gives an empty Component, an empty string or a fresh empty list instead of
 * failing.
 */
package me.ItemCap.Secundary;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class ComponentUtil {

    private ComponentUtil() {}

    // Legacy section-coded text -> Adventure Component
    public static Component comp(String legacy) {
        if (legacy == null) return Component.empty();
        return LegacyComponentSerializer.legacySection().deserialize(legacy);
    }

    public static List<Component> compLore(List<String> legacyList) {
        List<Component> out = new ArrayList<>();
        if (legacyList == null) return out;
        for (String s : legacyList) out.add(comp(s));
        return out;
    }

    // Adventure Component -> plain text
    public static String plain(Component c) {
        if (c == null) return "";
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    public static List<String> plainLore(List<Component> in) {
        List<String> out = new ArrayList<>();
        if (in == null) return out;
        // Null elements become empty strings, so the output always has as many entries as the
        // input.
        for (Component c : in) out.add(plain(c));
        return out;
    }
}
