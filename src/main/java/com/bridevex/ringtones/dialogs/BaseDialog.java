/*
 * Shared setup for the app's popup dialogs: a borderless, transparent, heavily dimmed window
 * holding the subclass layout, with views bound by the subclass each time it is shown.
 */
package com.bridevex.ringtones.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import java.util.Objects;

public abstract class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow())
                .setBackgroundDrawable(new ColorDrawable(0));
        setContentView(getLayoutResId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.90f;
        getWindow().setAttributes(lp);
    }

    /**
     * Called from this constructor before subclass fields are assigned, so it must return a fixed
     * layout id.
     */
    abstract int getLayoutResId();

    abstract void initViews();

    @Override
    public void show() {
        try {
            // Runs on every show; if it throws, the stack trace is printed and the dialog stays
            // hidden.
            initViews();
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
