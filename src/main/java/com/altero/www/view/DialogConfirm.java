/*
 * Builds a confirmation dialog by passing each setting straight through to an AlertDialog.Builder.
 */
package com.altero.www.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no confirmation dialog: a title and two buttons. The button listeners close it with
 * dialog.dismiss().
 */
public class DialogConfirm {

    public static class Builder {
        private AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /**
         * Each setter returns this, so calls chain; setting the same button twice keeps the last
         * text and listener.
         */
        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /**
         * Creates the dialog without showing it; the caller still has to call show().
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
