// Small working replacement of the RateMeDialog library (not served): the app's icon and name in a
// header, preset stars, a rate button that opens the app's store page and a close control.
package com.androidsx.rateme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateMeDialog extends DialogFragment {
    private String packageName, appName;
    private int stars, icon, headerColor, bodyColor, bodyTextColor, closeColor;
    private int rateColor, ratePressedColor, rateTextColor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout header = new LinearLayout(context);
        header.setBackgroundColor(headerColor);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        header.addView(iconView);
        TextView name = new TextView(context);
        name.setText(appName);
        name.setTextColor(Color.WHITE);
        header.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setColorFilter(closeColor);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        header.addView(close);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(bodyColor);
        body.addView(header);
        TextView text = new TextView(context);
        text.setText("Do you like " + appName + "? Rate it on the store.");
        text.setTextColor(bodyTextColor);
        body.addView(text);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setRating(stars);
        body.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button rate = new Button(context);
        rate.setText("Rate");
        rate.setTextColor(rateTextColor);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(ratePressedColor));
        background.addState(new int[0], new ColorDrawable(rateColor));
        rate.setBackground(background);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                dismiss();
            }
        });
        body.addView(rate);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(body);
        return dialog;
    }

    public static class Builder {
        private final RateMeDialog dialog = new RateMeDialog();

        public Builder(String packageName, String appName) {
            dialog.packageName = packageName;
            dialog.appName = appName;
        }

        public Builder setDefaultNumberOfStars(int stars) {
            dialog.stars = stars;
            return this;
        }

        public Builder setHeaderBackgroundColor(int color) {
            dialog.headerColor = color;
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            dialog.ratePressedColor = color;
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            dialog.rateColor = color;
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            dialog.bodyColor = color;
            return this;
        }

        public Builder setIconCloseColorFilter(int color) {
            dialog.closeColor = color;
            return this;
        }

        public Builder setRateButtonTextColor(int color) {
            dialog.rateTextColor = color;
            return this;
        }

        public Builder setBodyTextColor(int color) {
            dialog.bodyTextColor = color;
            return this;
        }

        public Builder showAppIcon(int icon) {
            dialog.icon = icon;
            return this;
        }

        public RateMeDialog build() {
            return dialog;
        }
    }
}
