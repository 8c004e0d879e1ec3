// Stand-in host: a plain stand-in of a Paper server that loads the plug-in jars in <folder>/plugins, as Paper does, and runs console commands.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.bukkit.Server;

public final class Main {
    private static final String END = new String("end of input");

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
        Server server = new Server(folder);
        File[] jars = server.getPluginsFolder().listFiles(f -> f.getName().endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) server.loadPlugin(jar);

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == END) break;
            if (line != null) {
                line = line.trim();
                if (line.startsWith("/")) line = line.substring(1);
                if (line.equalsIgnoreCase("stop")) break;
                if (!line.isEmpty()) server.dispatchCommand(server.getConsoleSender(), line);
            }
            // One tick per loop pass, and a pass waits up to 50 ms but returns sooner when a line
            // arrives, so the rate is not held at Paper's 20 per second.
            server.tick(1);
        }
        server.disablePlugins();
        System.out.println("Server stopped.");
        System.exit(0);
    }
}
