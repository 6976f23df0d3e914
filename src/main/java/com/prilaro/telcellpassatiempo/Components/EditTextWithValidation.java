/*
 * Text field wrapper that shows either editable input or an error message in the same EditText,
 * with a rounded background that switches to an error style. configureFull records the type, hint,
 * length limit and text watcher, and resetField applies them: input type, filters, watcher, empty
 * text and hint. showError disables the field and writes the message into it. While the error
 * shows, a click on the wrapper, the field or the icon runs resetField so the user can type again.
 * For the Msisdn type, a built-in watcher inserts spaces while the user types and getText strips
 * them out.
 */
package com.prilaro.telcellpassatiempo.Components;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaro.telcellpassatiempo.R;

public class EditTextWithValidation extends RelativeLayout implements View.OnClickListener
{
    ///////////////////////////////////////
    //State Definition
    ///////////////////////////////////////

    private enum State
    {
        Text,
        Error
    }

    ///////////////////////////////////////
    //Type Definition
    ///////////////////////////////////////

    public enum Type
    {
        Text,
        Msisdn,
        Password,
        Number
    }

    ///////////////////////////////////////
    //Private Members
    ///////////////////////////////////////

    private State state;

    private EditText editText;
    private ImageView passwordIcon;
    private RelativeLayout container;
    private OnClickListener clickListener;
    private TextWatcher textWatcher;
    private String hint;
    private Type type;
    /**
     * A negative value means no length filter is applied; configure and configureWithWatcher both
     * pass -1.
     */
    private int maxLength;

    /**
     * Groups a phone number as two digits, a space, four digits, a space, then the rest. It acts
     * only when the text got longer, so deleting characters does not add the spaces back.
     */
    private TextWatcher msisdnFormatter = new TextWatcher()
    {
        private int lastLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the length before the edit so afterTextChanged can tell typing from
            // deleting.
            lastLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastLength < s.length()) {
                // Typing the second or seventh character appends the separator at once, e.g. "55"
                // becomes "55 ".
                if (s.length() == 2 || s.length() == 7) {
                    s.append(" ");
                }
                // Pasted or unspaced digits are fixed by position: "55123456" gets a space
                // inserted at index 2 and then at index 7, giving "55 1234 56". Each check reads
                // the text as already changed by the checks before it.
                if (s.length() > 2 && Character.isDigit(s.charAt(2))) {
                    s.insert(2, " ");
                }
                if (s.length() > 7 && Character.isDigit(s.charAt(7))) {
                    s.insert(7, " ");
                }
            }
        }
    };
    ///////////////////////////////////////
    //Public Methods
    ///////////////////////////////////////

    private void updateBackground()
    {
        // Picks the error or the normal rounded drawable from state, so it has to run after every
        // state change.
        container.setBackground(ContextCompat.getDrawable(getContext(), state == State.Error ? R.drawable.edit_field_round_corners_error : R.drawable.edit_field_round_corners));
    }

    public EditTextWithValidation(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    public EditTextWithValidation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public EditTextWithValidation(Context context)
    {
        super(context);
        initViews();
    }

    public void configure(Type type, String hint)
    {
        configureWithWatcher(type, hint, null);
    }

    public void configureWithMaxLength(Type type, String hint, int maxLength)
    {
        // Sets a length limit and keeps the default watcher for the type.
        configureFull(type, hint, maxLength, null);
    }

    public void configureFull(Type type, String hint, int maxLength, TextWatcher textWatcher)
    {
        this.type = type;
        this.hint = hint;
        this.maxLength = maxLength;

        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        }

        // When no watcher is passed, only the Msisdn type gets the built-in formatter.
        if (textWatcher == null) {
            if (this.type == Type.Msisdn) {
                this.textWatcher = msisdnFormatter;
            }
        } else {
            this.textWatcher = textWatcher;
        }
        // resetField applies the stored settings to the EditText and clears any text.
        resetField();
    }

    public void configureWithWatcher(Type type, String hint, TextWatcher textWatcher)
    {
        configureFull(type, hint, -1, textWatcher);
    }

    public void showError(String error)
    {
        // The error appears as the field's own text. Editing is disabled, the input type becomes
        // plain text so a password error stays readable, and filters are cleared so the length
        // limit does not cut the message.
        editText.setEnabled(false);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{});
        editText.setText(error);
        // The icon held in passwordIcon marks the error state here; resetField hides it again.
        passwordIcon.setVisibility(VISIBLE);
        state = State.Error;

        updateBackground();
    }

    public String getActualText() {
        // Returns the text exactly as displayed, including the spaces the Msisdn formatter adds
        // and, in the error state, the error message.
        return editText.getText().toString();
    }

    public String getText() {
        // Msisdn values come back without spaces, e.g. "55 1234 56" gives "55123456".
        if (type == Type.Msisdn) {
            return editText.getText().toString().replace(" ", "");
        } else {
            return editText.getText().toString();
        }
    }

    public void setOnClick(OnClickListener listener)
    {
        clickListener = listener;
    }

    public void setText(String text)
    {
        // Resetting first clears the error state and reattaches the watcher. Spaces are removed
        // from text of any type, and for Msisdn the formatter then adds its own spaces back.
        resetField();
        editText.setText(text.replace(" ", ""));
    }

    public void resetField()
    {
        editText.setEnabled(true);

        if(maxLength >= 0)
        {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        int inputType = InputType.TYPE_CLASS_TEXT;

        if(type == Type.Password)
        {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        else if(type == Type.Msisdn)
        {
            inputType = InputType.TYPE_CLASS_PHONE;
        }
        else if(type == Type.Number)
        {
            inputType = InputType.TYPE_CLASS_NUMBER;
        }

        editText.setInputType(inputType);

        if (textWatcher != null) {
            // Removed first, so repeated resets leave the watcher on the EditText once.
            editText.removeTextChangedListener(textWatcher);
            editText.addTextChangedListener(textWatcher);
        }

        // Clearing happens after the watcher is attached, so the watcher also runs on the empty
        // text; the Msisdn formatter does nothing because the length did not grow.
        editText.setText("");
        editText.setHint(hint);
        passwordIcon.setVisibility(GONE);

        state = State.Text;

        updateBackground();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Only the inner EditText is enabled or disabled; the wrapper keeps its own enabled state
        // and still receives clicks.
        editText.setEnabled(enabled);
    }

    ///////////////////////////////////////
    //Private Methods
    ///////////////////////////////////////

    private void initViews()
    {
        View view = RelativeLayout.inflate(getContext(), R.layout.edit_field_text_box, this);
        // The wrapper, the EditText and the icon all report to onClick, so a click on any of them
        // leaves the error state.
        this.setOnClickListener(this);

        editText = (EditText) view.findViewById(R.id.password_edit_text);
        editText.setOnClickListener(this);

        passwordIcon = (ImageView) view.findViewById(R.id.password_icon);
        passwordIcon.setOnClickListener(this);

        container = (RelativeLayout) view.findViewById(R.id.global_layout);

        // This call must come after the child lookups, because configure ends in resetField, which
        // uses editText, passwordIcon and container.
        configure(Type.Text, "");
    }

    ///////////////////////////////////////
    //OnClick Methods
    ///////////////////////////////////////

    @Override
    public void onClick(View v)
    {
        // Resets before forwarding the click, so the listener sees an enabled, empty field.
        if(state == State.Error)
        {
            resetField();
            editText.requestFocus();
        }

        if(clickListener != null)
        {
            clickListener.onClick(v);
        }
    }
}
