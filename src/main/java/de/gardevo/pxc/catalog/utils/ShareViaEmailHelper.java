package de.gardevo.pxc.catalog.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an e-mail to the app the user picks from the system chooser.
 */
public class ShareViaEmailHelper {

    private static final String FILE_PROVIDER_AUTHORITY = "de.gardevo.pxc.catalog.provider";

    /**
     * The recipient is only filled in when "to" is not empty. The attachment, when given, must lie
     * in a folder the FileProvider shares; the receiving app gets read access to it.
     */
    public static void sendEmail(Context context, String subject, String body, String to, File attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null) {
            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, attachment);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
