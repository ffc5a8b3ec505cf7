/*
 * Builds a plain dialog in code: a message above a row of two buttons, A then B, both hidden until
 * set. Each setter returns the dialog so calls can be chained before show().
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with two buttons: A on the left, B on the right.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Selects a button's text colour: suggestion for the action to favour, notSuggestion for a
     * gray one.
     */
    public enum ButtonType {
        suggestion, notSuggestion
    }

    private final TextView content;
    private final Button buttonA;
    private final Button buttonB;

    public ConfirmDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        content = new TextView(context);
        layout.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        buttonA = new Button(context);
        buttonB = new Button(context);
        // Both start hidden, so a dialog with only A set shows a single button.
        buttonA.setVisibility(View.GONE);
        buttonB.setVisibility(View.GONE);
        buttons.addView(buttonA);
        buttons.addView(buttonB);
        layout.addView(buttons);
        setContentView(layout);
    }

    public ConfirmDialog setContent(String text) {
        content.setText(text);
        return this;
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener) {
        // Without a type, button A is styled as a suggestion.
        return setButtonA(text, listener, ButtonType.suggestion);
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener, ButtonType type) {
        setButton(buttonA, text, listener, type);
        return this;
    }

    public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
        // Button B takes no type and is always styled as a suggestion.
        setButton(buttonB, text, listener, ButtonType.suggestion);
        return this;
    }

    private void setButton(Button button, String text, View.OnClickListener listener,
            ButtonType type) {
        button.setText(text);
        button.setOnClickListener(listener);
        // A suggested action stands out; one that is not is shown in gray.
        button.setTextColor(type == ButtonType.suggestion ? Color.rgb(0x1a, 0x73, 0xe8) : Color.GRAY);
        // Making the button visible here is what shows a set button; a setter may be called again
        // to change text, listener or style.
        button.setVisibility(View.VISIBLE);
    }
}
