/*
 * Stand-in for the YouTube player library (not served here): a(visible) says whether the
 * player's own UI shows (a stand-in draws none, so only the flag is kept), c() is its menu.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public class PlayerUIController {
    private final Menu menu = new Menu();
    private boolean uiVisible = true;

    public void a(boolean visible) {
        uiVisible = visible;
    }

    public Menu c() {
        return menu;
    }

    public static class Menu {
        public boolean showing;

        public void dismiss() {
            showing = false;
        }
    }
}
