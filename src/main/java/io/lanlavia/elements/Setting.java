package io.lanlavia.elements;

/**
 * One row of the settings list: its name, its icon and what a tap on it does.
 */
public class Setting {
    private final String name;
    private final int imageResource;
    /**
     * Runs when the row is tapped, for example starting an activity or signing out.
     */
    private final Runnable runnable;

    public Setting(String name, int imageResource, Runnable runnable) {
        this.name = name;
        this.imageResource = imageResource;
        this.runnable = runnable;
    }

    public String getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
