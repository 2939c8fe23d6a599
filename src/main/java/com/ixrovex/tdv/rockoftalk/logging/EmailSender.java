/*
 * Wraps one ACTION_SEND intent carrying the given addresses, subject and body in a chooser and
 * starts it from the stored Context. An attachment is added only for an existing, readable file;
 * otherwise the mail goes without it and a warning is logged.
 */
package com.ixrovex.tdv.rockoftalk.logging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Opens an e-mail with the given recipients, subject and text, attaching a file when its path
 * names a readable file.
 */
public class EmailSender {

    private static final String TAG = EmailSender.class.getSimpleName();

    private Context mContext;

    public EmailSender(Context context) {
        mContext = context;
    }

    public void sendEmail(String[] to, String subject, String body, String attachmentPath) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The rfc822 message type limits the chooser to apps that declare they accept e-mail
        // messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (!TextUtils.isEmpty(attachmentPath)) {
            File file = new File(attachmentPath);
            if (file.isFile() && file.canRead()) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                Log.w(TAG, "Attachment not readable: " + attachmentPath);
            }
        }
        Intent chooser = Intent.createChooser(emailIntent, subject);
        try {
            // If no app can take the intent, the failure is only logged, so the call returns
            // without the user seeing anything.
            mContext.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No e-mail app: " + e);
        }
    }
}
