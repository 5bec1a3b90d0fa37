/*
 * Edits a nickname passed in under KEY_NICK_NAME and returns the new one under NICK_NAME with
 * RESULT_OK. Before the text is shown, it is shortened until EnglishCharFilter's calculateLength
 * fits within MAX_LENGTH, and then that filter is installed. The right title button checks the
 * length bounds and either writes a hint into tvHint or returns the result. Any later edit clears
 * the hint.
 */
package xyz.velrorix.android.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import xyz.velrorix.android.R;
import xyz.velrorix.android.ui.VelroRixBaseActivity;
import xyz.velrorix.android.ui.widget.EnglishCharFilter;
import xyz.velrorix.android.ui.widget.VelroRixCommonTitleBar;
import xyz.velrorix.android.util2.StringUtils;

public class EditNickNameActivity extends VelroRixBaseActivity {
    public static final String KEY_NICK_NAME = "key_nick_name";
    public static final String NICK_NAME = "nick_name";

    /**
     * MAX_LENGTH limits the filter's calculateLength measure and also the plain character count
     * checked on save; the two measures may differ.
     */
    private static int MAX_LENGTH = 22;
    private static int MIN_LENTH = 2;

    private VelroRixCommonTitleBar titleBar;
    private EditText editTextNickName;
    private TextView tvHint;

    public static void startForResult(Activity activity, String nickName, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, nickName), requestCode);
    }

    public static Intent buildIntent(Activity activity, String nickName) {
        Intent intent = new Intent(activity, EditNickNameActivity.class);
        intent.putExtra(KEY_NICK_NAME, nickName);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velrorix_layout_edit_user_nickname);

        titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftBack(this);
        editTextNickName = findViewById(R.id.nick_name_edit);
        tvHint = findViewById(R.id.hint);
        String nickName = getIntent().getStringExtra(KEY_NICK_NAME);
        // Trim the initial nick name so it fits the input filter's length limit
        if (EnglishCharFilter.calculateLength(nickName, true) > MAX_LENGTH) {
            // The search starts with 10-character prefixes and finds the first one that exceeds
            // the limit. If that is the 15-character prefix, the first 14 characters are kept.
            for (int i = 10; i < nickName.length(); i++) {
                if (EnglishCharFilter.calculateLength(nickName.substring(0, i), true) > MAX_LENGTH) {
                    nickName = nickName.substring(0, i-1);
                    break;
                }
            }
        }
        editTextNickName.setText(nickName);
        // The filter is set after setText, so it limits later typing; the trimming above is what
        // fits the initial text within the limit.
        editTextNickName.setFilters(new InputFilter[]{new EnglishCharFilter(MAX_LENGTH)});
        // This puts the cursor after the last character of the possibly shortened name.
        editTextNickName.setSelection(nickName.length());
        titleBar.addTextBtn(VelroRixCommonTitleBar.BTN_RIGHT, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickName = editTextNickName.getText().toString();
                // Fewer than 2 characters, including empty, gives the too-short hint, and more
                // than 22 gives the too-long hint. Only text within these bounds is returned, and
                // only then does the activity finish.
                if (TextUtils.isEmpty(nickName) || nickName.length() < MIN_LENTH) {
                    tvHint.setText(getResources().getText(R.string.hint_nickname_too_short));
                } else if (nickName.length() > MAX_LENGTH) {
                    tvHint.setText(getResources().getText(R.string.hint_nickname_too_long));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(NICK_NAME, nickName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        editTextNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
               // The computed length counts wide characters twice, but every edit clears the hint
               // left by the last save attempt.
               int length = editable.length() + StringUtils.getWideCharCount(editable);
               if (length >= 0) {
                   tvHint.setText("");
               }
            }
        });
    }
}
