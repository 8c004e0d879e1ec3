package me.ItemCap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import me.ItemCap.Secundary.ComponentUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ItemListener implements Listener {

    private final ItemCap plugin;

    // Mapa de bloques colocados con ítems limitados
    private final Map<Block, ItemStack> placedLimitedBlocks = new HashMap<>();

    public ItemListener(ItemCap plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Decides whether a click moves an item into the player's own inventory. Only those clicks are
     * checked against the per-player limit. Returns false when a shift-click starts in the player
     * inventory, because that moves the item out of it.
     */
    private boolean isAddingToPlayerInventory(InventoryClickEvent event) {
        InventoryType topType = event.getView().getTopInventory().getType();
        // getClickedInventory() is null for clicks outside the window, so clickedType may be null
        // here.
        InventoryType clickedType =
            event.getClickedInventory() != null ? event.getClickedInventory().getType() : null;

        // Shift-click entra al inventario del jugador solo desde otro inventario
        if (event.isShiftClick()) return clickedType != InventoryType.PLAYER;

        // Hotbar swap: tecla numérica entra al inventario del jugador
        if (event.getClick().isKeyboardClick()) return true;

        // Click en el inventario del jugador con otro inventario arriba → entra al jugador
        return clickedType == InventoryType.PLAYER && topType != InventoryType.PLAYER;
    }
 
    
    // Hoppers
    @EventHandler
    public void onHopperTransfer(InventoryMoveItemEvent event) {

        ItemStack item = event.getItem();
        Material type = item.getType();

        // 1️⃣ Hoppers NO pueden pasar ítems limitados sin tag
        if (plugin.isItemLimited(type) && !plugin.isItemTagged(item)) {
            event.setCancelled(true);
            return;
        }

        // 2️⃣ Los hoppers pueden pasar ítems limitados correctamente tagged
    }

    @EventHandler
    public void onHopperPickup(InventoryPickupItemEvent event) {

        ItemStack item = event.getItem().getItemStack();
        Material type = item.getType();

        // Evitar que ítems limitados sin tag sean tomados por hoppers
        if (plugin.isItemLimited(type) && !plugin.isItemTagged(item)) {
            event.setCancelled(true);
            return;
        }

        // Ítems limitados correctamente tagged pueden pasar libremente
    }
    
    // Death Compatibility.
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {

        // Si keepInventory está activo, NO hacemos nada
        if (event.getKeepInventory()) return;

        // Counts tagged items that leave the world on death without being dropped. Each tagged
        // inventory stack is matched against the drops, and whatever is not found is marked
        // destroyed.
        Player player = event.getEntity();

        // ============================
        // 1) Copia segura de los drops
        // ============================
        List<ItemStack> drops = event.getDrops().stream().map(ItemStack::clone).toList();

        // ============================================================
        // 2) Recorremos TODO el inventario del jugador
        // ============================================================
        for (ItemStack inv : player.getInventory().getContents()) {

            if (inv == null || !plugin.isItemTagged(inv)) continue;

            // For example, 10 tagged items in inventory with 6 similar items in the drops leaves
            // 4, which are marked destroyed.
            int remaining = inv.getAmount();

            // -----------------------------------------------
            // 3) Descontar drops similares
            // -----------------------------------------------
            for (ItemStack drop : drops) {
                if (!drop.isSimilar(inv)) continue;

                int subtract = Math.min(remaining, drop.getAmount());
                remaining -= subtract;
                drop.setAmount(drop.getAmount() - subtract);

                if (remaining <= 0) break;
            }

            // -----------------------------------------------
            // 4) Lo que quede se considera DESTRUIDO
            // -----------------------------------------------
            if (remaining > 0) {
                ItemStack destroyed = inv.clone();
                destroyed.setAmount(remaining);
                plugin.markDestroyed(destroyed);
            }
        }
    }

    // ---------------------------------------------------------
    // InventoryClickEvent Handler (Límite por jugador)
    // ---------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {

    	// Limite por jugador
        if (!plugin.isSystemEnabled("per-player-limit-checks")) return;
    	
        // Runs at HIGHEST priority with ignoreCancelled false, so it still checks clicks that
        // other handlers already cancelled.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Solo nos interesa si realmente se está agregando un ítem al inventario del jugador
        if (!isAddingToPlayerInventory(event)) return;

        // Caso especial: doble clic
        if (event.getClick() == ClickType.DOUBLE_CLICK) {
            // A double click gathers matching items onto the cursor. The cursor's type is checked
            // against the limit, but its amount is not.
            ItemStack cursor = event.getCursor();
            if (cursor == null || cursor.getType() == Material.AIR) return;

            Material type = cursor.getType();
            if (!plugin.isItemLimited(type) || plugin.isItemTagged(cursor)) return;

            int current = plugin.countPlayerTaggedItems(player, type);
            int perPlayerLimit = plugin.getOptions(type).getPerPlayerLimit();

            // A negative per-player limit means no limit, so the check applies only when the limit
            // is 0 or more.
            if (perPlayerLimit >= 0 && current >= perPlayerLimit) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
            }
            return;
        }

        // Obtener ítem que realmente se moverá al inventario del jugador
        ItemStack item = event.isShiftClick() ? event.getCurrentItem() : event.getCursor();
        if (item == null || item.getType() == Material.AIR) return;

        Material type = item.getType();

        // Conteo NORMAL del límite por player
        int playerCount = plugin.countPlayerTaggedItems(player, type);
        int perPlayerLimit = plugin.getOptions(type).getPerPlayerLimit();

        // With no limit, the whole stack is allowed. Otherwise, for example, a limit of 5 with 3
        // held allows 2, so placing a stack of 4 is cancelled. Math.max keeps allowed at 0 when
        // the player already holds more than the limit.
        int allowed = perPlayerLimit < 0 ? item.getAmount() : Math.max(0, perPlayerLimit - playerCount);

        if (allowed < item.getAmount()) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
        }
    }


    // ---------------------------------------------------------
    // Evento: TNT primada
    // Si se activa TNT con ítem colocado, devolver el ítem
    // ---------------------------------------------------------
    @EventHandler(ignoreCancelled = true)
    public void onTNTPrime(EntitySpawnEvent event) {
        // The primed TNT spawns on the block it came from, so its stored item is dropped back
        // instead of being lost with the block.
        if (!(event.getEntity() instanceof TNTPrimed tnt)) return;

        Block block = tnt.getLocation().getBlock();
        ItemStack item = placedLimitedBlocks.remove(block);
        if (item == null) return;

        // Devolver el ítem al suelo
        block.getWorld().dropItemNaturally(block.getLocation(), item);
    }
    
    // ---------------------------------------------------------
    // Inventory Drag Event
    // ---------------------------------------------------------
    @EventHandler(ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {

    	// Per-Player limits.
        if (!plugin.isSystemEnabled("per-player-limit-checks")) return;

    	if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack dragItem = event.getOldCursor();
        if (dragItem == null) return;

        // Solo cuenta lo que entra al inventario del jugador
        int adding = 0;
        // Raw slot numbers below the top inventory's size belong to the container. Only higher
        // slots are in the player's inventory and are counted.
        for (Map.Entry<Integer, ItemStack> slot : event.getNewItems().entrySet()) {
            if (slot.getKey() < event.getView().getTopInventory().getSize()) continue;
            ItemStack before = event.getView().getItem(slot.getKey());
            // Only the increase per slot is counted. For example, a slot holding 2 that becomes 5
            // adds 3.
            adding += slot.getValue().getAmount() - (before == null ? 0 : before.getAmount());
        }
        if (adding <= 0) return;

        Material type = dragItem.getType();
        int current = plugin.countPlayerTaggedItems(player, type);
        int perPlayerLimit = plugin.getOptions(type).getPerPlayerLimit();

        // A negative limit means unlimited, so the drag passes whenever the added amount fits
        // within the cursor amount.
        int allowed = perPlayerLimit < 0
                ? dragItem.getAmount()
                : Math.max(0, perPlayerLimit - current);

        if (allowed < adding) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
        }
    }


    // ---------------------------------------------------------
    // EntityRemoveEvent
    // ---------------------------------------------------------
    @EventHandler
    public void onEntityRemove(EntityRemoveEvent event) {

        // Ignorar unload, recogida, fusión y portales: el ítem sigue existiendo
        switch (event.getCause()) {
            case UNLOAD, PICKUP, MERGE, CHANGED_DIMENSION: return;
            default: break;
        }

        if (!(event.getEntity() instanceof Item item)) return;

        ItemStack stack = item.getItemStack();
        if (stack == null) return;

        Material type = stack.getType();
        if (!plugin.isItemLimited(type)) return;
        if (!plugin.isItemTagged(stack)) return;

        // Marcar como destruido
        plugin.markDestroyed(stack);

        // === LOG DEL ITEM ELIMINADO ===
        plugin.getLogger().info(() ->
            "[Removed] Limited item destroyed: "
                + type + " Cause: " + event.getCause()
        );
    }



    // Manejar ruptura de bloques
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();

        // Removing the entry first means a later event on this block finds nothing and cannot
        // return the item twice.
        ItemStack item = placedLimitedBlocks.remove(block);
        if (item == null) return;

        // --- Devolver el ítem ---
        event.setDropItems(false);
        block.getWorld().dropItemNaturally(block.getLocation(), item);
    }

    
    // Manejar colocación de bloques
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        // Only tagged items are tracked. Untagged limited items are never counted, so nothing
        // needs to be returned for them.
        if (!plugin.isItemTagged(item)) return;

        // A single item is stored because placing a block uses one item from the held stack.
        ItemStack single = item.clone();
        single.setAmount(1); // guardar un solo ítem
        placedLimitedBlocks.put(event.getBlockPlaced(), single);
    }

    
    // Incinerado.
    @EventHandler
    public void onBlockBurn(BlockBurnEvent event) {
        // Burnt blocks drop nothing, so the stored item is counted as destroyed instead.
        ItemStack item = placedLimitedBlocks.remove(event.getBlock());
        if (item != null) plugin.markDestroyed(item);
    }

    // ---------------------------------------------------------
    // Block Explosions (BlockExplodeEvent)
    // ---------------------------------------------------------
    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // The same logic is used for block and entity explosions. A tracked block is handled from
        // its stored item and then skipped, so it is not counted a second time through its loot.
        for (Block block : event.blockList()) {

            // --- 1) Ítem colocado directamente por el jugador ---
            ItemStack placedItem = placedLimitedBlocks.remove(block);
            if (placedItem != null) {

                // TNT especial → devolver ítem
                if (block.getType() == Material.TNT) {
                    block.getWorld().dropItemNaturally(block.getLocation(), placedItem);
                } else {
                    // --- 2) Otros bloques del servidor ---
                    plugin.markDestroyed(placedItem);
                }
                continue;
            }

            // --- 3) Revisar loot table del bloque ---
            for (ItemStack drop : block.getDrops()) {
                if (plugin.isItemLimited(drop.getType()) && plugin.isItemTagged(drop)) {
                    plugin.markDestroyed(drop);
                }
            }
        }
    }


    // ---------------------------------------------------------
    // Entity Explosions (EntityExplodeEvent)
    // ---------------------------------------------------------
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        for (Block block : event.blockList()) {

            // --- 1) Ítem colocado directamente por el jugador ---
            ItemStack placedItem = placedLimitedBlocks.remove(block);
            if (placedItem != null) {

                // TNT especial → devolver ítem
                if (block.getType() == Material.TNT) {
                    block.getWorld().dropItemNaturally(block.getLocation(), placedItem);
                } else {
                    // --- 2) Otros bloques del servidor ---
                    plugin.markDestroyed(placedItem);
                }
                continue;
            }

            // --- 3) Revisar loot table del bloque ---
            for (ItemStack drop : block.getDrops()) {
                if (plugin.isItemLimited(drop.getType()) && plugin.isItemTagged(drop)) {
                    plugin.markDestroyed(drop);
                }
            }
        }
    }


    // Vista previa de crafteo.
    @EventHandler
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {

        CraftingInventory inv = event.getInventory();
        ItemStack result = inv.getResult();

        if (result == null || result.getType() == Material.AIR) return;

        // Solo nos interesa chequear si el ítem es limitado
        Material type = result.getType();
        // The result shown in the preview becomes the tagged copy. The counters are updated in
        // onCraft, not here.
        if (!plugin.isItemLimited(type)) return;

        int craftAmount = result.getAmount(); // cantidad que produce la receta

        // Clearing the result hides the recipe when the limit would be exceeded, so there is
        // nothing to take.
        if (!plugin.isCraftingAllowed(type, craftAmount)) {
            // Bloquear vista previa
            inv.setResult(null);
            return;
        }

        // Taggear el resultado
        ItemStack taggedResult = result.clone();
        plugin.tagAsLimited(taggedResult);
        inv.setResult(taggedResult);
    }

    // Yunque (anvil)
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onAnvilResult(InventoryClickEvent e) {

        // ¿Es un anvil?
        if (e.getInventory().getType() != InventoryType.ANVIL) return;

        // ¿Es el slot de resultado?
        if (e.getSlotType() != InventoryType.SlotType.RESULT) return;

        // Slot 0 is the item being worked on and slot 1 is the item combined into it.
        ItemStack slot0 = e.getInventory().getItem(0); // principal
        ItemStack slot1 = e.getInventory().getItem(1); // material para combinar
        ItemStack result = e.getCurrentItem();

        if (result == null) return;

        // --------------------------------------------------
        // CASO 2 — Se está **consumiendo** un ítem limitado
        // --------------------------------------------------
        if (slot1 != null && plugin.isItemTagged(slot1)) {

            // Registrar como destruido lo que el yunque consumió de verdad (se ve un tick después)
            ItemStack consumed = slot1.clone();
            // The anvil takes the ingredient only after this event, so the count is read one tick
            // later. For example, 3 in slot 1 with 1 left afterwards marks 2 as destroyed. If the
            // slot is empty or holds something else, the whole copy counts.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                ItemStack left = e.getInventory().getItem(1);
                consumed.setAmount(consumed.getAmount() - (consumed.isSimilar(left) ? left.getAmount() : 0));
                if (consumed.getAmount() > 0) plugin.markDestroyed(consumed);
            });
        }

        // --------------------------------------------------
        // CASO 1 — El ítem principal es un ítem limitado
        // --------------------------------------------------
        if (slot0 != null && plugin.isItemTagged(slot0)) {

            // Reaplicar tag al resultado
            plugin.tagAsLimited(result);

            return;
        }

        // --------------------------------------------------
        // CASO 3 — Resultado que debe ser taggeado
        // --------------------------------------------------
        if (plugin.isItemLimited(result.getType())) {
            plugin.tagAsLimited(result);
            // Counts as a new craft only when the main item was not tagged but the result is of a
            // limited type.
            plugin.markCrafted(result.getType(), result.getAmount(), (Player) e.getWhoClicked());
        }
    }

    // Comando /clear
    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // The command is lowercased and split on spaces. The first word is compared with the
        // command, and the second, if present, is the target player's name.
        String[] msg = event.getMessage().toLowerCase().split(" ");

        if (msg[0].equals("/clear") && event.getPlayer().hasPermission("minecraft.command.clear")) {

            // Sin argumento se limpia el propio inventario; si no, el del jugador nombrado
            Player player = msg.length > 1 ? plugin.getServer().getPlayerExact(msg[1]) : event.getPlayer();
            if (player == null) return;
            // Tagged limited items are marked destroyed before the clear runs. This handler does
            // not cancel the command and does not change the inventory.
            ListIterator<ItemStack> it = player.getInventory().iterator();

            while (it.hasNext()) {
                ItemStack item = it.next();
                if (item == null) continue;

                if (!plugin.isItemLimited(item.getType()))
                    continue;

                if (plugin.isItemTagged(item)) {
                    plugin.markDestroyed(item);
                }
            }
        }
    }


    // Dispenser
    @EventHandler
    public void onDispenserActivate(BlockDispenseEvent event) {
        ItemStack item = event.getItem();
        Material type = item.getType();

        // Evitar que dispensers muevan ítems limitados sin tag
        if (plugin.isItemLimited(type) && !plugin.isItemTagged(item)) {
            event.setCancelled(true);
            return;
        }

        // Ítems limitados correctamente tagged pueden ser dispensados
    }
    
    // Smelting.
    @EventHandler(ignoreCancelled = true)
    public void onFurnaceSmelt(FurnaceSmeltEvent event) {

        ItemStack source = event.getSource();
        ItemStack result = event.getResult();

        // 1) Consumición del input → marcar como destruido
        if (source != null && plugin.isItemTagged(source)) {
            ItemStack clone = source.clone();
            // The source of each smelt event is counted as one destroyed item when tagged.
            clone.setAmount(1); // one item of the source stack is smelted at a time
            plugin.markDestroyed(clone);
        }

        // 2) Output → si NO es un ítem limitado, ignorar
        if (result == null) return;

        Material type = result.getType();
        // Only output of a limited type gets the tag, so tagged input can turn into untagged
        // output.
        if (!plugin.isItemLimited(type)) return;

        // 3) Taggear el resultado
        plugin.tagAsLimited(result);
    }
 
    // uso de fuel. (carbon, lava, troncos)
    @EventHandler(ignoreCancelled = true)
    public void onFurnaceFuel(FurnaceBurnEvent event) {
        ItemStack fuel = event.getFuel();

        // Si el combustible está taggeado → consumido → destruido
        if (fuel != null && plugin.isItemTagged(fuel)) {
            ItemStack burnt = fuel.clone();
            burnt.setAmount(1); // one item of the fuel stack burns at a time
            plugin.markDestroyed(burnt);
        }
    }
    
    // Sacar resultado del horno
    @EventHandler(ignoreCancelled = true)
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Player player = event.getPlayer();

        Material type = event.getItemType();
        int amount = event.getItemAmount(); // cantidad real de ítems producidos

        // Output is counted as crafted when it is taken out, using the amount extracted.
        if (!plugin.isItemLimited(type)) return; // ignorar si no es limitado

        plugin.markCrafted(type, amount, player);
    }
    
    // Crafteo en la mesa de herrería (smithing).
    @EventHandler(ignoreCancelled = true)
    public void onSmithItem(SmithItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // The smithing inventory holds the item being upgraded in slot 1 and the addition in slot
        // 2.
        ItemStack original = event.getInventory().getItem(1);
        ItemStack addition = event.getInventory().getItem(2);
        ItemStack result = event.getInventory().getResult();

        Material type = result.getType();
        int amount = result.getAmount();
        
        boolean globalChecks = plugin.isSystemEnabled("global-limit-checks");
        boolean perPlayerChecks = plugin.isSystemEnabled("per-player-limit-checks");
        
        // When global checks are off, Integer.MAX_VALUE lets the global limit never lower the
        // final amount.
        int globalLimitRemaining = globalChecks ? plugin.getRemainingGlobalLimit(type) : Integer.MAX_VALUE;

        // Quitar marca [LIMITED] del lore
        if (result != null && result.hasItemMeta()) {
            ItemMeta meta = result.getItemMeta();

            // Obtener lore actual (o un ArrayList vacío)
            List<String> lore = meta.hasLore()
                    ? ComponentUtil.plainLore(meta.lore())
                    : new ArrayList<>();

            // Eliminar la marca si está
            if (lore.contains(ChatColor.LIGHT_PURPLE + "[LIMITED]")) {
                lore.remove(ChatColor.LIGHT_PURPLE + "[LIMITED]");
            }

            // Aplicar lore actualizado
            meta.lore(ComponentUtil.compLore(lore));
            result.setItemMeta(meta);
        }
        
		// ---------- GLOBAL LIMIT ERROR ----------
		if (globalChecks && globalLimitRemaining <= 0) {
		    event.setCancelled(true);
		    player.sendMessage(plugin.getMessageLimitReached(type, player));
		    return;
		}

        // ---------- PER-PLAYER LIMIT ----------
		int currentCount = perPlayerChecks ? plugin.countPlayerTaggedItems(player, type) : 0;
		int perPlayerLimit = perPlayerChecks ? plugin.getOptions(type).getPerPlayerLimit() : -1;
        int allowed = amount;

        if (perPlayerLimit >= 0) {
            // For example, a limit of 3 with 3 already held gives 0, so the upgrade is cancelled.
            // This value is not clamped and can be negative, which also cancels.
            allowed = Math.min(allowed, perPlayerLimit - currentCount);
        }

        int realAmount = Math.min(allowed, globalLimitRemaining);

        if (realAmount <= 0) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + plugin.getOptions(type).getPerPlayerLimit());
            return;
        }

        // --- Destruir ingredientes ---
        if (original != null && plugin.isItemTagged(original)) {
            plugin.markDestroyed(original.clone());
        }
        if (addition != null && plugin.isItemTagged(addition)) {
            plugin.markDestroyed(addition.clone());
        }

        // --- Marcar resultado como crafteado ---
        if (result == null || result.getType() == Material.AIR) return;
        if (!plugin.isItemLimited(type)) return;

        plugin.tagAsLimited(result);
        plugin.markCrafted(type, result.getAmount(), player); // registrar creación global + jugador
    }

    
    @EventHandler(ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {

        Player player = event.getEnchanter();
        ItemStack item = event.getItem(); // ítem objetivo del enchant

        if (!plugin.isItemLimited(item.getType()))
            return;

        // Ignorar si ya está taggeado
        if (plugin.isItemTagged(item))
            return;

        // Validar límite de crafteo
        if (!plugin.isCraftingAllowed(item.getType(), 1)) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessageLimitReached(item.getType(), player));
            return;
        }

        // Taggear inmediatamente
        plugin.tagAsLimited(item);

        // Registrar creación (crafteo)
        plugin.markCrafted(item.getType(), 1, player);
    }

    
    // Recoger ítems del suelo.
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player))
            return;

        Item entityItem = event.getItem();
        ItemStack stack = entityItem.getItemStack();
        if (stack == null)
            return;

        Material type = stack.getType();
        if (!plugin.isItemLimited(type))
            return;
        
		// Both limit checks only read their counters when the matching system is enabled, so a
		// disabled check never blocks a pickup.
		boolean globalEnabled = plugin.isSystemEnabled("global-limit-checks");
		boolean perPlayerEnabled = plugin.isSystemEnabled("per-player-limit-checks");
		
		int globalRemaining = globalEnabled ? plugin.getRemainingGlobalLimit(type) : Integer.MAX_VALUE;

		// ----- GLOBAL LIMIT -----
		if (globalEnabled && !plugin.isItemTagged(stack) && globalRemaining <= 0) {
		    event.setCancelled(true);
		    player.sendMessage(plugin.getMessageLimitReached(type, player));
		    return;
		}
		
        // -------- PER-PLAYER LIMIT --------
        int currentCount = perPlayerEnabled ? plugin.countPlayerTaggedItems(player, type) : 0;


        int perPlayerLimit = perPlayerEnabled ? plugin.getOptions(type).getPerPlayerLimit() : -1;

        // For example, a limit of 6 with 2 held gives canAdd 4. A ground stack of 10 then takes
        // the partial path below: 4 go to the inventory and 6 stay on the ground.
        int canAdd = perPlayerLimit < 0
                ? stack.getAmount()
                : Math.max(0, perPlayerLimit - currentCount);
        // For untagged stacks the global remainder can lower canAdd further. For example, 3 left
        // globally with canAdd 4 gives 3.
        boolean globalCapped = !plugin.isItemTagged(stack) && globalRemaining < Math.min(canAdd, stack.getAmount());
        if (globalCapped) canAdd = globalRemaining;

        if (canAdd <= 0) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
            return;
        }

        // Si puede agregar TODO → dejar que se recoja naturalmente
        if (canAdd >= stack.getAmount()) {
            // Full pickup: the ground stack is tagged in place and counted, and the normal pickup
            // then moves it into the inventory.
            if (!plugin.isItemTagged(stack)) {
                plugin.tagAsLimited(stack);
                entityItem.setItemStack(stack);
                plugin.markCrafted(type, stack.getAmount(), player);
            }
            return;
        }

        // Si solo puede agregar algunos → nosotros manejamos TODO
        event.setCancelled(true);

        // Crear clon exacto del ítem para el inventario (el jugador lo verá así)
        ItemStack toInventory = stack.clone();
        toInventory.setAmount(canAdd);

        // Only the copy going to the inventory is tagged. The ground stack stays untagged, which
        // is why the check further down still sees it as untagged.
        if (!plugin.isItemTagged(stack)) {
            plugin.tagAsLimited(toInventory);
        }

        // Intentar entregar al inventario
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(toInventory);

        if (!leftover.isEmpty()) {
            // No cabe todo → solo lo que entró sale del ítem del suelo
            canAdd -= leftover.get(0).getAmount();
        }

        // Actualizar ítem del suelo
        int remaining = stack.getAmount() - canAdd;
        stack.setAmount(remaining);
        entityItem.setItemStack(stack);

        // Solo marcar crafted si NO estaba taggeado
        if (!plugin.isItemTagged(stack)) {
            plugin.markCrafted(type, canAdd, player);
        }

        // The message depends on which limit capped the pickup.
        player.sendMessage(globalCapped ? plugin.getMessageLimitReached(type, player) : ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") + perPlayerLimit);
    }




    // -------------------------- Craft de normal / shift+click --------------------------
    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack current = event.getCurrentItem();
        if (current == null || current.getType() == Material.AIR) return;

        Material type = current.getType();

        if (!plugin.isItemLimited(type)) return;

        // ---------------------------
        // Calcular cantidad deseada
        // ---------------------------
        int craftAmount = event.isShiftClick()
                ? calculateShiftCraftAmount(event)
                : current.getAmount();

        boolean globalEnabled = plugin.isSystemEnabled("global-limit-checks");
        boolean perPlayerEnabled = plugin.isSystemEnabled("per-player-limit-checks");

        // ---------- GLOBAL LIMIT ----------
        int globalRemaining = globalEnabled
                ? plugin.getRemainingGlobalLimit(type)
                : Integer.MAX_VALUE;

        if (globalEnabled && globalRemaining <= 0) {
            event.setCancelled(true);
            player.sendMessage(plugin.getMessageLimitReached(type, player));
            return;
        }

        // ---------- PER-PLAYER LIMIT ----------
        int perPlayerLimit = perPlayerEnabled
                ? plugin.getOptions(type).getPerPlayerLimit()
                : -1;

        int currentCount = perPlayerEnabled
                ? plugin.countPlayerTaggedItems(player, type)
                : 0;

        // This can be negative when the player already holds more than the limit, and it is
        // cancelled below.
        int allowedByPlayer = craftAmount;

        if (perPlayerLimit >= 0) {
            allowedByPlayer = Math.min(allowedByPlayer,
                    perPlayerLimit - currentCount);
        }

        int realAmount = Math.min(allowedByPlayer, globalRemaining);

        if (realAmount <= 0) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + plugin.tr("gui.limiter.per-player-limit") +
                    plugin.getOptions(type).getPerPlayerLimit());
            return;
        }

        // ---------- EJECUTAR CRAFT ----------

        event.setCancelled(true); // nosotros insertamos el ítem

        ItemStack result = current.clone();
        result.setAmount(realAmount);

        plugin.tagAsLimited(result);

        // Lo que no cabe en el inventario cae al suelo
        player.getInventory().addItem(result).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));

        // Consumir ingredientes manualmente (porque cancelamos)
        consumeCraftingMatrix(event, realAmount);

        // Registrar craft (global + jugador)
        plugin.markCrafted(type, realAmount, player);
    }

    // -------------------- Consumir las piezas de crafteo --------------------
    private void consumeCraftingMatrix(CraftItemEvent event, int amount) {
        CraftingInventory inv = event.getInventory();
        ItemStack result = inv.getResult();
        if (result == null) return;

        // The number of crafts is rounded up. For example, 10 items from a recipe that makes 4
        // takes 3 crafts, so some items from the last craft are not given.
        int craftCount = (int) Math.ceil((double) amount / result.getAmount());

        ItemStack[] matrix = inv.getMatrix();
        for (int i = 0; i < matrix.length; i++) {
            ItemStack ing = matrix[i];
            if (ing == null) continue;

            // Each craft takes one item from every slot that is not empty, capped at what the slot
            // holds.
            int toRemove = Math.min(craftCount, ing.getAmount());

            if (plugin.isItemTagged(ing)) {
                ItemStack destrozado = ing.clone();
                destrozado.setAmount(1);
                // Tagged ingredients are counted as destroyed one item per craft.
                for (int j = 0; j < toRemove; j++) {
                    plugin.markDestroyed(destrozado);
                }
            }

            int remaining = ing.getAmount() - toRemove;
            if (remaining <= 0) matrix[i] = null;
            else ing.setAmount(remaining);
        }

        // The changed array has to be written back for the grid to update.
        inv.setMatrix(matrix);
    }

    // -------------------- Shift-click --------------------
    private int calculateShiftCraftAmount(CraftItemEvent event) {
        CraftingInventory inv = event.getInventory();
        ItemStack result = inv.getResult();
        if (result == null) return 0;

        // The possible crafts equal the smallest ingredient stack. For example, stacks of 5 and 3
        // with a recipe making 4 give 3 × 4 = 12.
        int crafts = Integer.MAX_VALUE;
        for (ItemStack ing : inv.getMatrix()) {
            if (ing != null) crafts = Math.min(crafts, ing.getAmount());
        }
        return crafts * result.getAmount();
    }

    // Bloqueo de ítems en EnderChest
    @EventHandler(ignoreCancelled = true)
    public void onEnderChestStore(InventoryClickEvent event) {

        if (!plugin.isSystemEnabled("ender-chest-block"))
            return;

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Solo nos interesa cuando estamos interactuando con un ender chest
        if (event.getInventory().getType() != InventoryType.ENDER_CHEST) return;

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) return;

        Material type = item.getType();

        // Ítem no limitado → permitido
        if (!plugin.isItemLimited(type)) return;

        // Verificar si está configurado como bloqueado
        if (!plugin.getOptions(type).isBlockEnder()) return;

        // Permiso para jugadores con bypass (ItemCap.bypass.ender)
        if (player.hasPermission("ItemCap.bypass.ender")) return;

        // Bloquear la acción
        event.setCancelled(true);

        // Mensaje
        String msg = plugin.getOptionalMessage("messages.ender-blocked");
        if (msg != null) {
            player.sendMessage(plugin.formatMessage(msg, player, type, null, null));
        }
    }



    // Usar GUI de contenedores, muebles, etc.
    @EventHandler
    public void onContainerInteract(InventoryClickEvent event) {

        // Blocks clicks involving untagged limited items in any container except enchanting, anvil
        // and smithing. Items marked with the GUI key are let through for the plugin's own menus.
        InventoryType invType = event.getInventory().getType();

        // Permitir Enchanting, Anvil y Smithing Table
        boolean allowed =
                (invType == InventoryType.ENCHANTING) ||
                (invType == InventoryType.ANVIL) ||
                (invType == InventoryType.SMITHING);

        if (allowed) return;
        if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null
                && event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(plugin.getGuiItemKey(), PersistentDataType.BYTE)) return;

        if (event.getInventory() != null) {
            ItemStack cursor = event.getCursor();
            ItemStack clicked = event.getCurrentItem();

            // Solo bloquear ítems limitados y no tagged
            if ((cursor != null && plugin.isItemLimited(cursor.getType()) && !plugin.isItemTagged(cursor)) ||
                (clicked != null && plugin.isItemLimited(clicked.getType()) && !plugin.isItemTagged(clicked))) {

                event.setCancelled(true);
                ((Player) event.getWhoClicked()).sendMessage(ChatColor.RED + plugin.tr("messages.not-tagged"));
            }
        }
    }
    
    // Curse of Vanishing al morir
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {

        // The iterator is used so items can be removed from the drops while looping over them.
        for (Iterator<ItemStack> it = event.getDrops().iterator(); it.hasNext();) {

            ItemStack item = it.next();

            // No nos importan items no taggeados
            if (!plugin.isItemTagged(item)) continue;

            // Si el item tiene Curse of Vanishing → eliminar
            if (item.containsEnchantment(Enchantment.VANISHING_CURSE)) {

                // Marcar antes para contabilidad (global + player)
                plugin.markDestroyed(item);

                // Eliminarlo como drop
                it.remove();
            }
        }
    }


}
