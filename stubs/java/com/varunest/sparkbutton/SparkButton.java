// Stand-in for SparkButton (com.varunest:sparkbutton), which no registry here serves: a toggle
// from XML. A tap turns it on or off and tells the listener; setChecked sets it without telling.
// Its art is a plain placeholder: a grey square with the word "Favorito", red when on.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SparkButton extends FrameLayout {

    private final ImageView imageView;
    private final TextView label;
    private SparkEventListener listener;
    private boolean checked;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setText("Favorito");
        label.setTextSize(10);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setChecked(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if (listener != null) {
                    listener.onEvent(imageView, checked);
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        imageView.setBackgroundColor(checked ? Color.rgb(211, 47, 47) : Color.rgb(189, 189, 189));
        label.setTextColor(checked ? Color.WHITE : Color.BLACK);
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }
}
