/*
 * A Robolectric run with no assertions: it opens the theme screen once and prints four of its
 * views, so it fails only if starting the screen throws, or a lookup finds no view (findViewById
 * gives null, and the call on it throws) or a view of another type (the cast throws).
 */
package com.elbelix;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cydemex.flashlockscreen.theme.wsj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on Robolectric, the phone's stand-in, and prints what the theme screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ThemeMainLauncher {

    @Test
    public void start() throws Exception {
        ThemeMain screen = Phone.startThemeMain().get();
        System.out.println("Title:       " + ((TextView) screen.findViewById(R.id.theme_title_text)).getText());
        // The brief label and its detail share one line, printed as "label: detail".
        System.out.println(((TextView) screen.findViewById(R.id.theme_brief)).getText() + ": "
                + ((TextView) screen.findViewById(R.id.theme_brief_detail)).getText());
        // Prints only how many child views the previews container holds, not what they show.
        System.out.println("Previews:    " + ((ViewGroup) screen.findViewById(R.id.theme_imgs_container)).getChildCount());
        System.out.println("Button:      " + ((TextView) screen.findViewById(R.id.theme_pb_text)).getText());
    }
}
