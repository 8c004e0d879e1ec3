// Stand-in for FastStats' Bukkit context: sends nothing; ready() writes each metric as name=value to the plug-in's log.
package me.ItemCap.libs.faststats.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import me.ItemCap.libs.faststats.ErrorTracker;
import me.ItemCap.libs.faststats.metric.Metric;
import org.bukkit.plugin.Plugin;

public final class FastStatsContext {
    private final Plugin plugin;
    private final List<Metric> metrics;

    private FastStatsContext(Plugin plugin, List<Metric> metrics) {
        this.plugin = plugin;
        this.metrics = metrics;
    }

    public void ready() {
        for (Metric m : metrics) plugin.getLogger().info("FastStats metric " + m.name() + "=" + m.read());
    }

    public void shutdown() { plugin.getLogger().info("FastStats shut down"); }

    public static final class MetricsBuilder {
        private final List<Metric> metrics = new ArrayList<>();

        public MetricsBuilder addMetric(Metric metric) {
            metrics.add(metric);
            return this;
        }

        public List<Metric> create() { return metrics; }
    }

    public static final class MetricsContextBuilder {
        private final Plugin plugin;
        private List<Metric> metrics = List.of();

        public MetricsContextBuilder(Plugin plugin, String token) { this.plugin = plugin; }

        public MetricsContextBuilder errorTrackerService(ErrorTracker tracker) {
            tracker.useLogger(plugin.getLogger());
            return this;
        }

        public MetricsContextBuilder metrics(Function<MetricsBuilder, List<Metric>> configure) {
            metrics = configure.apply(new MetricsBuilder());
            return this;
        }

        public FastStatsContext create() { return new FastStatsContext(plugin, metrics); }
    }
}
