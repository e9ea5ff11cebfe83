package config;

/**
 * The settings HwActivity builds for its almanac screen: whether it is enabled and its colour.
 */
public class AppConfig {
    public final boolean enabled;
    public final int color;

    private AppConfig(Builder builder) {
        enabled = builder.enabled;
        color = builder.color;
    }

    public static class Builder {
        private boolean enabled;
        private int color;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
