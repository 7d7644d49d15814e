package model;

import java.util.List;

/** One step of a super button: the items held together for repeatCount frames. */
public class ItemGroup {
    public List<SuperButtonItem> items;
    public int repeatCount = 1;

    public ItemGroup(List<SuperButtonItem> items) {
        this.items = items;
    }

    public int getDuration() {
        return repeatCount;
    }

    public void setDuration(int duration) {
        this.repeatCount = duration;
    }
}
