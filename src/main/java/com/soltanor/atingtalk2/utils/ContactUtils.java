/*
 * Wraps contact-related system screens and Contacts provider queries. It builds intents for adding
 * a contact, searching the web and composing an SMS, strips the outgoing prefix from a number, and
 * looks up a contact's name, id and photo. The id lookup returns -1 for no match and the photo
 * lookup treats -1 as no contact, so the two chain directly. Each query logs its elapsed
 * milliseconds.
 */
package com.soltanor.atingtalk2.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.soltanor.atingtalk2.prefs.Config;
import com.syrerix.debuglog.DebugLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

public class ContactUtils {

    public static void toAddContactUI(FragmentActivity activity, String number) {
        Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
                Uri.parse("content://com.android.contacts"), "contacts"));
        // Each setType call replaces the type set before it, so the intent goes out with the
        // raw_contact type; the phone extra pre-fills the number.
        it.setType("vnd.android.cursor.dir/person");
        it.setType("vnd.android.cursor.dir/contact");
        it.setType("vnd.android.cursor.dir/raw_contact");
        it.putExtra("phone", number);
        activity.startActivity(it);
    }

    public static void searchInInternet(FragmentActivity activity, String filterNum) {
        // The number is URL-encoded so characters such as + or spaces survive in the query string.
        Uri uri = Uri.parse("http://bing.com/search?q=" + Uri.encode(filterNum));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * 跳转发送短信的界面
     * @param number
     * @param content
     */
    public static void toSendSMSUI(Context ctx, String number, String content){
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The smsto scheme opens a compose screen addressed to the number, and sms_body pre-fills
        // the message text.
        sendIntent.setData(Uri.parse("smsto:"+number));
        sendIntent.putExtra("sms_body", content);
        ctx.startActivity(sendIntent);
    }

    public static String removeICallPrefix(String num) {
        // Null or blank input comes back unchanged; otherwise one leading Config.OUT_PREFIX is
        // removed, and a number without it is returned as given.
        if (num!=null&&!num.trim().isEmpty()) {
            int len = Config.OUT_PREFIX.length();
            if (num.startsWith(Config.OUT_PREFIX)) {
                num = num.substring(len);
            }
        }
        return num;
    }

    public static String queryNameByPhoneNumber(Context context, String phoneNumber) {
        long s = System.currentTimeMillis();
        // The number is encoded into the PhoneLookup filter URI; only the first matching row's
        // display name is returned, or null when nothing matches or the cursor is null.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                null, null, null);
        String name = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                // Closing in finally releases the cursor even if reading the row throws.
                cursor.close();
            }
        }
        DebugLog.w("query db use : "+(System.currentTimeMillis()-s));
        return name;
    }

    public static  Bitmap queryContactPhotoById(Context ctx, int contactID, boolean process) {
        long s = System.currentTimeMillis();
        Bitmap btContactImage = null;
        // -1 is the no-match value from queryContactIdByNumber; it skips the query and yields
        // null.
        if(contactID!=-1) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
            InputStream input = ContactsContract.Contacts.
                    openContactPhotoInputStream(ctx.getContentResolver(), uri);
            if (input != null) {
                btContactImage = BitmapFactory.decodeStream(input);

                if (process && btContactImage != null) {
                    // With process set, the decoded photo goes through ImageUtils.toRoundCorner
                    // with 35, and the source bitmap is recycled to free its pixels so only the
                    // processed copy is returned; a failed decode skips this step.
                    Bitmap image = ImageUtils.toRoundCorner(btContactImage, 35);
                    // 回收内存
                    btContactImage.recycle();
                    btContactImage = image;
                }
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        DebugLog.w("query db use : "+(System.currentTimeMillis()-s));
        return btContactImage;
    }

    public static  Bitmap queryContactPhotoById(Context ctx, int contactID) {
        return queryContactPhotoById(ctx, contactID, true);
    }




    public static int queryContactIdByNumber(Context ctx, String number) {
        long s = System.currentTimeMillis();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursorCantacts = null;
        int contactID = -1;


        try {
            cursorCantacts = ctx.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
            // Any exception, including one from a null cursor, is printed and leaves the result at
            // -1, the same value as no match.
            if (cursorCantacts.getCount() > 0) {
                cursorCantacts.moveToFirst();
                // The projection requests _id, the column named by Contacts._ID, so getColumnIndex
                // finds it.
                contactID = cursorCantacts.getInt(
                        cursorCantacts.getColumnIndex(ContactsContract.Contacts._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorCantacts != null) {
                cursorCantacts.close();
            }
        }

        DebugLog.w("query db use : "+(System.currentTimeMillis()-s));
        return contactID;
    }



    public static void displayContactPhoto(Context ctx, String photoURL,
                                           ImageView photoImageView) {
        // A null or empty URL leaves the view untouched; otherwise Picasso loads asynchronously
        // with the current drawable as placeholder, so the old image stays until the new one
        // arrives.
        if (photoURL != null && !photoURL.equals("")) {
            Picasso p = Picasso.with(ctx);
            p.setLoggingEnabled(true);
            p.load(photoURL).placeholder(photoImageView.getDrawable()).into(photoImageView);
        }
    }
}
