/*
 * A horizontal send button built from an inflated layout holding an icon and a label. The label is
 * hidden whenever its text is blank, and reset returns the button to no label and the common send
 * icon.
 */
package xyz.velrorix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.util2.StringUtils;

public class VelrorixSendBtnView extends LinearLayout {

    private ImageView btnImg;
    private TextView btnTxt;

    public VelrorixSendBtnView(Context context) {
        this(context, null);
    }

    public VelrorixSendBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // attachToRoot is true, so the icon and label become children here, which the lookups
        // below rely on.
        LayoutInflater.from(context).inflate(R.layout.velrorix_layout_send_msg_btn, this, true);
        btnTxt = findViewById(R.id.send_btn_txt);
        btnImg = findViewById(R.id.send_btn_icon);
    }

    public void reset() {
        setBtnTxt("");
        setBtnImg(R.mipmap.preview_send_btn_common);
    }

    public void setBtnTxt(String txt) {
        // Blank text hides the label with GONE so it leaves no gap beside the icon.
        if (StringUtils.isBlank(txt)) {
            btnTxt.setVisibility(View.GONE);
        } else {
            btnTxt.setVisibility(View.VISIBLE);
            btnTxt.setText(txt);
        }
    }

    public void setBtnImg(int resId) {
        btnImg.setImageResource(resId);
    }
}
