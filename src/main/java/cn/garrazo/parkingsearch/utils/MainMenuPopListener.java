/*
 * Callback that SlidingMenu invokes when its button is about to open the menu.
 */
package cn.garrazo.parkingsearch.utils;

// 监听点击菜单事件  
public interface MainMenuPopListener {  
     void onMainMenuClick();  
}
