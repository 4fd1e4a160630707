/*
 * Maps a Uri to a filesystem path string, or null when no route applies. resolvePath picks the
 * route from the Uri: document Uris by provider authority, other content Uris through the
 * provider's DATA column, and file Uris by their path. getDataColumn runs the query shared by the
 * document and content routes and closes its cursor on every exit.
 */
package app.ui.dialog;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathResolver {


    /**
     * Asks only for the DATA column with the given selection and returns the first row's value, or
     * null when the cursor is null or has no rows.
     */
    public static String getDataColumn(Context context, Uri uri, String clause, String[] args) {
        Cursor cursor = null;
        String columns[] = {MediaStore.Files.FileColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, columns, clause, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the result has no DATA
                // column.
                int index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                return cursor.getString(index);
            }
        } finally {
            // Runs after a return, after a null result and after an exception alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    public static String resolvePath(Context context, Uri uri) {
        String path = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The authority is lowercased so the switch matches case-insensitively; an unlisted
            // authority leaves path null.
            String authority = uri.getAuthority().toLowerCase();
            switch (authority) {
                case "com.android.externalstorage.documents":
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    // An id such as "primary:Music/a.mp3" splits into "primary" and "Music/a.mp3",
                    // giving the external storage directory plus "/Music/a.mp3"; any other volume
                    // name yields null.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    break;
                case "com.android.providers.downloads.documents":
                    String id = DocumentsContract.getDocumentId(uri);
                    // Only a numeric document id names a row of the public downloads; any other id
                    // (such as "msf:12") yields null.
                    try {
                        Uri mUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                        path = getDataColumn(context, mUri, null, null);
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                case "com.android.providers.media.documents":
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split_doc = docId.split(":");
                    // For "image:31", type is "image" and "31" becomes the _id selection argument.
                    String type = split_doc[0];

                    Uri contentUri;
                    switch (type) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                        default:
                            contentUri = null;
                    }
                    String args = "_id=?";
                    String[] args_arr = new String[]{split_doc[1]};
                    // Other prefixes name no MediaStore table and yield null.
                    path = contentUri == null ? null : getDataColumn(context, contentUri, args, args_arr);
                    break;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (uri.getAuthority().equalsIgnoreCase("com.google.android.apps.photos.content")){
                // For this authority, the last path segment is returned without any query.
                path = uri.getLastPathSegment();
            } else {
                // Any other content Uri is queried directly for its DATA column.
                path = getDataColumn(context, uri, null, null);
            }
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already carry their path; any other scheme leaves path null.
            path = uri.getPath();
        }
        return path;
    }

}
