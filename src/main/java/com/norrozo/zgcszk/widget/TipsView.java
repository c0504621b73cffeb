/*
 * Overlay that shows either a loading spinner or an error text, inflated from a layout. After
 * showLoading or showError exactly one of the two is visible, and after hideAllTipsView neither
 * is.
 */
package com.norrozo.zgcszk.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrozo.zgcszk.R;

import java.util.Locale;

public class TipsView extends FrameLayout {

    ProgressBar mProgressBar;
    TextView errorTv;

    public TipsView(@NonNull Context context) {
        this(context,null);
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.tips_view,this);
        errorTv= findViewById(R.id.error_text);
        mProgressBar = findViewById(R.id.loading_bar);

    }

    /**
     * The error text becomes INVISIBLE rather than GONE, so it keeps its place in the layout while
     * the spinner is removed.
     */
    public void hideAllTipsView(){
        errorTv.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    public void showLoading(){
        errorTv.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The text is the message and the what code joined by a comma in the default locale; for
     * example, the message "Load failed" with what 4003 shows "Load failed,4003".
     */
    public void showError(int what, int extra, String msg){
        mProgressBar.setVisibility(View.INVISIBLE);
        errorTv.setVisibility(View.VISIBLE);
        // 设置错误msg, 错误码
        errorTv.setText(String.format(Locale.getDefault(),"%s,%d",msg,what));
    }
}
