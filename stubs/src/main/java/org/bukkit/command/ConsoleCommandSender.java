// Stand-in for the Paper API's console sender: has every permission, prints and keeps what it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.md_5.bungee.api.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @Override public void sendMessage(String message) {
        messages.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }

    public List<String> getMessages() { return messages; }
}
