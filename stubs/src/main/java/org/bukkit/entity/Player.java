// Stand-in for the Paper API's org.bukkit.entity.Player: permissions, and every message received kept in order.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class Player extends HumanEntity implements CommandSender {
    private final List<String> messages = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private final Inventory enderChest = new Inventory(this, InventoryType.ENDER_CHEST, 27, null);
    private boolean op;

    public Player(String name, Location location) {
        super(name, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override public void sendMessage(String message) { messages.add(message); }
    public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }

    @Override public boolean hasPermission(String permission) {
        // Op here grants every permission; in Bukkit a permission explicitly set false, or
        // registered with a non-op default, still applies to ops.
        return op || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    public void addPermission(String permission) { permissions.add(permission.toLowerCase(Locale.ROOT)); }
    public void setOp(boolean op) { this.op = op; }
    public Inventory getEnderChest() { return enderChest; }
    public List<String> getMessages() { return messages; }
}
