/*
 * Stand-in for the MoPub SDK (com.mopub.*, 5.13.1), whose ad servers cannot be reached here.
 * It has only the members the project calls and serves plain placeholder ads on this device.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The ad that the stand-in serves: a solid shape with the word "Ad" on it. */
final class AdPlaceholder {
    static final int INTERSTITIAL_COLOR = Color.rgb(21, 101, 192);
    static final int REWARDED_VIDEO_COLOR = Color.rgb(46, 125, 50);
    static final int BANNER_COLOR = Color.rgb(106, 27, 154);

    static TextView create(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    /** A full-screen dialog: a tap on the ad is a click, closing the dialog ends the ad. */
    static void showFullscreen(Activity activity, int color, Runnable onShown, Runnable onClicked,
                               Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = create(activity, color);
        ad.setOnClickListener(view -> onClicked.run());
        dialog.setContentView(ad);
        dialog.setOnShowListener((DialogInterface d) -> onShown.run());
        dialog.setOnDismissListener((DialogInterface d) -> onClosed.run());
        dialog.show();
    }
}
