// Stand-in for a FastStats metric: a name and the supplier of its value.
package me.ItemCap.libs.faststats.metric;

import java.util.Arrays;
import java.util.function.Supplier;

public record Metric(String name, Supplier<?> supplier) {
    public String read() {
        Object value = supplier.get();
        return value instanceof Object[] array ? Arrays.toString(array) : String.valueOf(value);
    }
}
