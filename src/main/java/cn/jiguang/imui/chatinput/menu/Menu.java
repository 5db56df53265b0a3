/*
 * An immutable, builder-made list of menu item keys in display order, with a customize flag that
 * this class only stores and returns.
 */
package cn.jiguang.imui.chatinput.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Which menu items the input bar's panel shows, by key, in order.
 */
public class Menu {

    private final boolean customize;
    private final List<String> bottom;

    private Menu(Builder builder) {
        this.customize = builder.customize;
        // A read-only copy, so later changes to the builder don't reach a Menu that is already
        // built.
        this.bottom = Collections.unmodifiableList(new ArrayList<>(builder.bottom));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isCustomize() {
        return customize;
    }

    public List<String> getBottom() {
        return bottom;
    }

    public static class Builder {
        private boolean customize;
        private final List<String> bottom = new ArrayList<>();

        public Builder customize(boolean customize) {
            this.customize = customize;
            return this;
        }

        public Builder setBottom(String... keys) {
            // Replaces rather than appends: a second call drops the keys of the first, and
            // duplicate keys are kept and give duplicate items.
            bottom.clear();
            bottom.addAll(Arrays.asList(keys));
            return this;
        }

        public Menu build() {
            return new Menu(this);
        }
    }
}
