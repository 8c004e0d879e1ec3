// Stand-in for the Paper API's org.bukkit.inventory.meta.BundleMeta: the items in a bundle.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.ItemStack;

public class BundleMeta extends ItemMeta {
    private List<ItemStack> items = new ArrayList<>();

    /**
     * A mutable copy here; Paper hands back an immutable list.
     */
    public List<ItemStack> getItems() { return new ArrayList<>(items); }
    public void addItem(ItemStack item) { items.add(item.clone()); }

    @Override public BundleMeta clone() {
        BundleMeta copy = (BundleMeta) super.clone();
        copy.items = new ArrayList<>();
        items.forEach(copy::addItem);
        return copy;
    }

    @Override public boolean equals(Object o) { return super.equals(o) && ((BundleMeta) o).items.equals(items); }
    @Override public int hashCode() { return super.hashCode(); }
}
