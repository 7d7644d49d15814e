/*
 * Shows a vertical list of choices that the calling intent supplies and returns the value of the
 * tapped choice as the activity result. onCreate checks the extras, inflates one text item per
 * description and wires this activity as that item's click, focus and key listener. The items then
 * share the dimming and confirm behaviour below. The "selected" value picks which item starts
 * focused.
 */
package com.zalbevo.starfish.ui.tv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevo.starfish.R;

import com.google.common.primitives.Ints;

import base.BaseActivity;

public class ActionsActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Alpha for items without focus, read once in onCreate and reused by onFocusChange.
     */
    private float unselectedAlpha;


    @Override
    public void onClick(View v) {
        // Each item's tag holds its int from "action_values", so the caller gets that value as the
        // result code, not the item's position.
        setResult((int) v.getTag());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_actions);


        int selectedValue = getIntent().getIntExtra("selected", 0);
        String[] actionDescs = getIntent().getStringArrayExtra("action_descs");
        int[] actionValues = getIntent().getIntArrayExtra("action_values");
        // The two arrays must pair up index by index, and the selected value must be one of the
        // values so that some item receives initial focus. If any check fails, a long error toast
        // is shown and the activity closes with no result set.
        if (actionDescs == null || actionValues == null
                || actionDescs.length != actionValues.length
                || !Ints.contains(actionValues, selectedValue)) {
            Toast.makeText(this, "出现内部错误", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // With base and pbase both 1, getFraction returns the resource fraction unchanged, for
        // example 50% gives 0.5.
        unselectedAlpha =
                getResources().getFraction(R.fraction.tv_action_text_alpha_unselected, 1, 1);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_container);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < actionDescs.length; i++) {
            String actionDesc = actionDescs[i];
            TextView itemView = (TextView) inflater.inflate(R.layout.tv_item_actions, null);
            itemView.setTag(actionValues[i]);
            itemView.setText(actionDesc);
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
            itemView.setOnKeyListener(this);
            itemView.setAlpha(unselectedAlpha);
            ll.addView(itemView);
            // With values {10, 20, 30} and selected 20, only the second item requests focus. If
            // the selected value appears more than once, each matching item requests focus in
            // turn.
            if ((int) itemView.getTag() == selectedValue) {
                itemView.requestFocus();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled. Up events and all other keys return false, so normal D-pad and
        // select handling still applies.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BUTTON_THUMBL == keyCode
                    || KeyEvent.KEYCODE_BUTTON_THUMBR == keyCode) {
                // Either thumbstick button acts like a click on the item, which sets the result
                // and finishes.
                v.performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.setAlpha(hasFocus ? 1f : unselectedAlpha);
    }
}
