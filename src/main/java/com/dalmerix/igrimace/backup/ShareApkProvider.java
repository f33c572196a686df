package com.dalmerix.igrimace.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/** Read-only provider that serves only the installed APK under a single fixed URI. */
public final class ShareApkProvider extends ContentProvider {
    static final String MIME = "application/vnd.android.package-archive";

    @Override public boolean onCreate() { return true; }

    private File target(Uri uri) throws FileNotFoundException {
        if (uri == null || !"content".equals(uri.getScheme())
                || !(getContext().getPackageName() + ".shareapk").equals(uri.getAuthority())
                || !"/app.apk".equals(uri.getEncodedPath()) || uri.getQuery() != null
                || uri.getFragment() != null) {
            throw new FileNotFoundException("Unknown share URI");
        }
        File apk = new File(getContext().getApplicationInfo().sourceDir);
        if (!apk.isFile()) throw new FileNotFoundException("Installer unavailable");
        return apk;
    }

    @Override public String getType(Uri uri) {
        // A rejected URI yields a null type instead of an exception.
        try { target(uri); return MIME; } catch (FileNotFoundException rejected) { return null; }
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // Only the exact mode "r" is accepted; "w", "rw" and even "rt" are refused.
        if (!"r".equals(mode)) throw new FileNotFoundException("Read only");
        return ParcelFileDescriptor.open(target(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Reports the display name and size of the shared APK. */
    @Override public Cursor query(Uri uri, String[] columns, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            File apk = target(uri);
            // A null projection defaults to name and size. Unrecognised columns stay null.
            if (columns == null) columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int index = 0; index < columns.length; index++) {
                if (OpenableColumns.DISPLAY_NAME.equals(columns[index])) row[index] = name();
                else if (OpenableColumns.SIZE.equals(columns[index])) row[index] = apk.length();
            }
            cursor.addRow(row);
            return cursor;
        } catch (FileNotFoundException rejected) {
            return null;
        }
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
        throw new UnsupportedOperationException("Read only");
    }

    /** Version-tagged display name for the shared APK. */
    private String name() {
        try {
            // Characters outside A–Z, a–z, 0–9, '.', '_' and '-' become '_', e.g. "1.2 beta" →
            // "IG-1.2_beta.apk". A null versionName throws and falls back to "IG.apk".
            String version = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName
                    .replaceAll("[^A-Za-z0-9._-]", "_");
            return "IG-" + version + ".apk";
        } catch (Exception rejected) {
            return "IG.apk";
        }
    }
}
