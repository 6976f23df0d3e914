/*
 * Shows either a text message with a title or a prize with its description and icon, in one
 * layout. initMessage and initPrize store the context and data and then call setupView. setupView
 * inflates the layout, looks up its views and picks a mode by whether prize is null. The result is
 * passed to BaseDialog as the content view.
 */
package com.prilaro.telcellpassatiempo.Components.Dialogs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.telcellpassatiempo.Models.Prize;
import com.prilaro.telcellpassatiempo.R;
import com.prilaro.telcellpassatiempo.Utils.Utils;

public class MessageDialog extends BaseDialog {
    private Context context;

    private View titleLayout;

    private View messageLayout;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView iconView;

    private View prizeLayout;
    private TextView prizeDescriptionView;

    private String title;
    private String description;
    private Prize prize;

    private void showMessage() {
        messageLayout.setVisibility(View.VISIBLE);
        prizeLayout.setVisibility(View.GONE);
        titleView.setText(title);
        descriptionView.setText(description);

        // Given an empty title or one equal to the error string, the title bar is hidden and only
        // the description remains.
        if (title.isEmpty() || title.equals(context.getString(R.string.error))) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showPrize() {
        messageLayout.setVisibility(View.GONE);
        prizeLayout.setVisibility(View.VISIBLE);
        prizeDescriptionView.setText(prize.getPrizeDescription());

        // Without an icon URL, a bundled drawable from the prize is used; otherwise the image is
        // loaded from a built path.
        if (TextUtils.isEmpty(prize.getUrlIcon())) {
            iconView.setImageDrawable(ContextCompat.getDrawable(context, prize.getIconResource()));
        } else {
            // The path is the icon URL, then the image-folder string, then "/icon.png"; for URL
            // "U" and folder "F" it is "UF/icon.png".
            String path = prize.getUrlIcon() + Utils.getInstance().getImageFolder(context) + "/icon.png";
            Utils.getInstance().loadImage(context, iconView, path);
        }
    }

    public MessageDialog initMessage(Context context, int titleRes, int descriptionRes) {
        return initMessage(context, titleRes, context.getString(descriptionRes));

    }

    /**
     * Clears prize so that setupView takes the message branch, even if this dialog was earlier set
     * up with a prize.
     */
    public MessageDialog initMessage(Context context, int titleRes, String description) {
        this.context = context;
        title = this.context.getString(titleRes);
        prize = null;
        this.description = description;

        setupView(context);

        return this;
    }

    /**
     * The title field is left unchanged here, since the prize branch does not read it.
     */
    public MessageDialog initPrize(Context context, Prize prize) {
        this.context = context;
        this.prize = prize;

        setupView(context);

        return this;
    }

    public void setupView(Context context) {
        // Inflates with the stored context field rather than the parameter, so an init method must
        // set the field first.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View myView = inflater.inflate(R.layout.base_dialog_message_layout, null);

        messageLayout = myView.findViewById(R.id.message_layout);
        prizeLayout = myView.findViewById(R.id.prize_layout);

        titleView = (TextView) myView.findViewById(R.id.dialog_title);
        descriptionView = (TextView) myView.findViewById(R.id.dialog_description);
        iconView = (ImageView) myView.findViewById(R.id.dialog_icon);
        prizeDescriptionView = (TextView) myView.findViewById(R.id.prize_description);
        titleLayout = myView.findViewById(R.id.title_layout);

        if (prize == null) {
            showMessage();
        } else {
            showPrize();
        }

        super.setContentView(myView);
    }
}
