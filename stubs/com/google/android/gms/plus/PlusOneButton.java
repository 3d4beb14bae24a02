// Stand-in for the Google+ +1 button, not the real library: a plain button showing "+1".
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
    private String mUrl;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(PlusClient client, String url, int activityRequestCode) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
