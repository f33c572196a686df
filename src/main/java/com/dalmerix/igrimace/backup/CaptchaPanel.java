/*
 * Builds a captcha widget inside the given vertical container: a row holding the image and a
 * refresh button, then a one-line input capped at five characters. refresh() clears the token, the
 * input, any error and the image, and disables the button. It then starts a background thread that
 * calls the "registrationCaptcha" cloud function with an empty argument map. The thread hands its
 * result to a CallbackHolder that holds this panel.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public final class CaptchaPanel {

    public final Activity activity;
    public final LinearLayout container;
    public final ImageView captchaImage;
    public final Button refreshButton;
    public final EditText captchaInput;
    /**
     * The only mutable field. refresh() sets it to null before each new request, so no token from
     * an earlier image carries into the next one.
     */
    public String captchaToken;

    public CaptchaPanel(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;

        LinearLayout captchaRow = new LinearLayout(activity);
        captchaImage = new ImageView(activity);
        captchaImage.setContentDescription(AppLanguage.text("注册图形验证码"));
        captchaImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Converts 54 dp to pixels: density 2.0 gives 108 px, and density 1.5 gives 81 after
        // rounding. Image and button share this height so the row lines up.
        int captchaHeight =
                Math.round(54 * activity.getResources().getDisplayMetrics().density);
        // Width 0 with weight 1 makes the image take all the width the wrap-content button leaves
        // over.
        captchaRow.addView(captchaImage,
                new LinearLayout.LayoutParams(0, captchaHeight, 1));

        refreshButton = new Button(activity);
        refreshButton.setAllCaps(false);
        refreshButton.setText(AppLanguage.text("刷新图形码"));
        refreshButton.setOnClickListener(new ButtonClickListener(this, 7));
        captchaRow.addView(refreshButton,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, captchaHeight));
        container.addView(captchaRow,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        captchaInput = new EditText(activity);
        captchaInput.setSingleLine(true);
        captchaInput.setHint(AppLanguage.text("输入 5 位图形验证码"));
        // The caps flag only asks the keyboard for capitals; characters typed in lower case are
        // still kept as typed.
        captchaInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // LengthFilter cuts typed or pasted text at five characters, so the field never holds more
        // than five.
        captchaInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        container.addView(captchaInput,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void refresh() {
        captchaToken = null;
        captchaInput.setText("");
        captchaInput.setError(null);
        captchaImage.setImageDrawable(null);
        // Stays disabled so repeated taps cannot start a second request while one is running;
        // nothing in this method enables it again.
        refreshButton.setEnabled(false);
        HashMap<String, Object> data = new HashMap<>();
        CallbackHolder cloudCallback = new CallbackHolder(this, 1);
        // The cloud call runs off the UI thread, on a thread named "email-account".
        new Thread(new CloudCallTask(activity, cloudCallback, "registrationCaptcha", data),
                "email-account").start();
    }

}
