/*
 * Stand-in for the YouTube player library (not served here): showUI(visible) says whether
 * the player's own UI shows (a stand-in draws none, so only the flag is kept).
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public class PlayerUIController {
    private final Menu menu = new Menu();
    private boolean uiVisible = true;

    public void showUI(boolean visible) {
        uiVisible = visible;
    }

    public Menu getMenu() {
        return menu;
    }

    public static class Menu {
        public boolean showing;

        public void dismiss() {
            showing = false;
        }
    }
}
