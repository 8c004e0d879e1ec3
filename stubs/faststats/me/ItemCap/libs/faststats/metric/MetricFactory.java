// Stand-in for FastStats' MetricFactory.
package me.ItemCap.libs.faststats.metric;

import java.util.function.Supplier;

public final class MetricFactory {
    private MetricFactory() {}

    public static Metric number(String name, Supplier<? extends Number> supplier) { return new Metric(name, supplier); }

    public static Metric stringArray(String name, Supplier<String[]> supplier) { return new Metric(name, supplier); }
}
