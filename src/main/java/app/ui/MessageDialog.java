/*
 * Builds a themed dialog from an inflated layout, with an optional positive button, an optional
 * negative button, and either a text message or a caller-supplied view. The Builder's setters
 * resolve string resources and store them with their listeners. create() then reads those stored
 * values, so every setter must be called before create(). Each click is forwarded to the stored
 * listener together with the built dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixridex.master.R;

public class MessageDialog extends Dialog
{

    /**
     * The theme id is handed straight to Dialog; the Builder always passes R.style.MyDialog.
     */
    public MessageDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static class Builder
    {

        /**
         * Used both for inflating the layout in create() and for resolving string resources in the
         * setters.
         */
        public Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        /**
         * The listener receives the built dialog and BUTTON_POSITIVE rather than the clicked view;
         * nothing here dismisses the dialog, so the listener must do that if needed.
         */
        public OnClickListener positiveListener;
        public OnClickListener negativeListener;
        /**
         * Shown only when message is null, in place of the layout's content children.
         */
        public View contentView;

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * Each call builds a fresh dialog, so two calls yield two independent dialogs that share
         * the same listeners.
         */
        public MessageDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.MyDialog);
            // Inflated without a parent, so explicit layout params are supplied when the view is
            // attached on the next line.
            View contentView = inflater.inflate(R.layout.mysm_dialog, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) contentView.findViewById(R.id.title)).setText(title);
            // A button with text but no listener stays visible, but its clicks reach no listener
            // from this code.
            if (positiveText != null)
            {
                ((Button) contentView.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveListener != null)
                {
                    ((Button) contentView.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The captured final dialog is passed so the listener can
                                    // dismiss or query the dialog it belongs to.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }
            else
            {
                // if no confirm button just set the visibility to GONE
                contentView.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }

            // Same rule as the positive button: null text hides the button, and a null listener
            // leaves it visible but inert.
            if (negativeText != null)
            {
                ((Button) contentView.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null)
                {
                    ((Button) contentView.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Reports BUTTON_NEGATIVE so a single listener can tell the
                                    // two buttons apart.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }
            else
            {
                // if no cancel button just set the visibility to GONE
                contentView.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the message
            if (message != null)
            {
                ((TextView) contentView.findViewById(R.id.message)).setText(message);
            }
            else if (this.contentView != null)
            {
                ((LinearLayout) contentView.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) contentView.findViewById(R.id.content)).addView(this.contentView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Sets the same inflated view as the content again after all the wiring; every
            // findViewById above works on this view, not on the dialog's window.
            dialog.setContentView(contentView);

            return dialog;
        }
        /**
         * The resource is resolved at once, and the cast requires it to be a plain, unstyled
         * string; returning this allows setter calls to be chained.
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener)
        {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener)
        {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * The title text is fixed here; create() writes it into R.id.title even when it is null.
         */
        public Builder setTitle(int title)
        {
            this.title = (String) context.getText(title);
            return this;
        }

    }

}
