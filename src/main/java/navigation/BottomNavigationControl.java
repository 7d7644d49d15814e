package navigation;

import androidx.viewpager.widget.ViewPager;

/**
 * What the phone main screen offers the pages it hosts.
 */
public interface BottomNavigationControl {

    void setPageActionsEnabled(boolean enabled);

    void setNavigationVisible(boolean visible);

    void setViewPager(ViewPager viewPager);

    void setSpinnerEnabled(boolean enabled);

    void setIntercepting(boolean intercepting);
}
