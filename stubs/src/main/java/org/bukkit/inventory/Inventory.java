// Stand-in for the Paper API's org.bukkit.inventory.Inventory: slots (null where empty), a type and a holder.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;
import net.kyori.adventure.text.Component;
import org.bukkit.event.inventory.InventoryType;

public class Inventory implements Iterable<ItemStack> {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    public Component title() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }

    // slots that addItem may fill
    protected int storageSize() { return items.length; }

    /**
     * A null stack fails with NullPointerException at getAmount, where Paper rejects it with
     * IllegalArgumentException.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            int max = stack.getMaxStackSize();
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (items[s] != null && items[s].isSimilar(stack) && items[s].getAmount() < max) {
                    int move = Math.min(left, max - items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() + move);
                    left -= move;
                }
            }
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (items[s] == null) {
                    int move = Math.min(left, max);
                    items[s] = stack.clone();
                    items[s].setAmount(move);
                    left -= move;
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }

    @Override public ListIterator<ItemStack> iterator() { return Arrays.asList(items).listIterator(); }
}
