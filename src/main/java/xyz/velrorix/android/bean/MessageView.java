/*
 * A vertical LinearLayout that inflates a titled control layout, puts a text layout inside its
 * content area, and exposes setters for the title and the message text.
 */
package xyz.velrorix.android.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.velrorix.android.R;

/**
 * MessageView extend from LinearLayout and  R.layout.control_view with R.layout.spinner_text
 */

public class MessageView extends LinearLayout {

    private TextView title;
    private TextView message;
    /**
     * Both shorter constructors chain to the three-argument one, so all setup runs there however
     * the view is created.
     */
    public MessageView(Context context) {
        this(context,null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
        this.inflate(context, R.layout.control_view,this);
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.content);
        // message is taken as the content container's first child, so content must hold no view
        // ahead of the inflated spinner_text, or message would point at the wrong view.
        this.inflate(context, R.layout.spinner_text,viewGroup);

        title = (TextView) findViewById(R.id.title);
        message = (TextView) viewGroup.getChildAt(0);
    }


    public void setTitleAndMessage(String title, String message){
        setTitle(title);
        setMessage(message);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setMessage(String message) {
        this.message.setText(message);
    }


}
