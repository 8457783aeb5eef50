/*
 * Stand-in for the YouTube player library (not served here): a(visible) shows or hides the
 * player's own UI, c() is its menu.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.view.View;

public class PlayerUIController {
    private final View view;
    private final Menu menu = new Menu();

    PlayerUIController(View view) {
        this.view = view;
    }

    public void a(boolean visible) {
        view.setAlpha(visible ? 1f : 0.6f);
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
