/*
 * Looks up every view the purchase dialog binds in the given root view and assigns it to the
 * dialog's fields, grouped as the cancel button and the weekly, monthly and one-time rows.
 * ButterKnife finds this class by the dialog's class name plus _ViewBinding when the dialog binds
 * itself.
 */
package com.bridevex.ringtones.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridevex.ringtones.R;

public class PurchaseDialog_ViewBinding implements Unbinder {

    /**
     * Refers to the dialog whose fields are assigned below.
     */
    private PurchaseDialog target;

    public PurchaseDialog_ViewBinding(PurchaseDialog purchaseDialog, View view) {
        target = purchaseDialog;

        // Each lookup throws if the id is missing from the layout or the view has a different
        // type, so the dialog is not left with a null or miscast field; the quoted field name
        // appears in that error.
        target.btn_cancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'btn_cancel'", ImageView.class);

        // Each row binds five views: the row button, the price container, the loader, the
        // owned-state container and the price text, matching the three-state groups the dialog
        // builds.
        target.btn_weekly = Utils.findRequiredViewAsType(view, R.id.btn_weekly, "field 'btn_weekly'", LinearLayout.class);
        target.btn_weekly_text = Utils.findRequiredViewAsType(view, R.id.btn_weekly_text, "field 'btn_weekly_text'", LinearLayout.class);
        target.btn_weekly_loader = Utils.findRequiredViewAsType(view, R.id.btn_weekly_loader, "field 'btn_weekly_loader'", ProgressBar.class);
        target.btn_weekly_text_subscribed = Utils.findRequiredViewAsType(view, R.id.btn_weekly_text_subscribed, "field 'btn_weekly_text_subscribed'", LinearLayout.class);
        target.btn_weekly_text_price = Utils.findRequiredViewAsType(view, R.id.btn_weekly_text_price, "field 'btn_weekly_text_price'", TextView.class);

        target.btn_monthly = Utils.findRequiredViewAsType(view, R.id.btn_monthly, "field 'btn_monthly'", LinearLayout.class);
        target.btn_monthly_text = Utils.findRequiredViewAsType(view, R.id.btn_monthly_text, "field 'btn_monthly_text'", LinearLayout.class);
        target.btn_monthly_loader = Utils.findRequiredViewAsType(view, R.id.btn_monthly_loader, "field 'btn_monthly_loader'", ProgressBar.class);
        target.btn_monthly_text_subscribed = Utils.findRequiredViewAsType(view, R.id.btn_monthly_text_subscribed, "field 'btn_monthly_text_subscribed'", LinearLayout.class);
        target.btn_monthly_text_price = Utils.findRequiredViewAsType(view, R.id.btn_monthly_text_price, "field 'btn_monthly_text_price'", TextView.class);

        target.btn_one_time = Utils.findRequiredViewAsType(view, R.id.btn_one_time, "field 'btn_one_time'", LinearLayout.class);
        target.btn_one_time_text = Utils.findRequiredViewAsType(view, R.id.btn_one_time_text, "field 'btn_one_time_text'", LinearLayout.class);
        target.btn_one_time_loader = Utils.findRequiredViewAsType(view, R.id.btn_one_time_loader, "field 'btn_one_time_loader'", ProgressBar.class);
        target.btn_one_time_text_purchased = Utils.findRequiredViewAsType(view, R.id.btn_one_time_text_purchased, "field 'btn_one_time_text_purchased'", LinearLayout.class);
        target.btn_one_time_text_price = Utils.findRequiredViewAsType(view, R.id.btn_one_time_text_price, "field 'btn_one_time_text_price'", TextView.class);

    }

    /**
     * Leaves the fields as they are, so the views stay referenced by the dialog after unbinding.
     */
    @Override
    public void unbind() {
    }

}
