package com.yy.pomodoro.activity.main;

/**
 * Called when user operates sliding menu fragment.
 * 
 */
public interface SlidingMenuListener {

    /**
     * Called when user clicks on menu item.
     * 
     * @param fragmentClass
     *            用来显示下一个Fragment,它的子类继承自BaseFragment
     */
    void onMenuClick(Class fragmentClass);

    /**
     * Called when the navigator is toggled.
     */
    void onNavigatorToggle();
}
