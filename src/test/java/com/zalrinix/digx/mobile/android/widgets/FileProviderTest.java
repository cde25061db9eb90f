/*
 * Checks the fileOpener2 FileProvider. Files under the app's files and cache directories get
 * content URIs under the fixed authority, with files and cache as the path roots. The provider
 * answers OpenableColumns queries with the name and size, and it refuses a file outside those
 * roots with IllegalArgumentException.
 */
package com.zalrinix.digx.mobile.android.widgets;

import static com.zalrinix.digx.mobile.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zalrinix.digx.mobile.android.plugins.fileopener2.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    private static final String AUTHORITY = "com.zalrinix.digx.mobile.android.fileOpener2.provider";

    /**
     * Creates any missing parent directories and writes the file's own name as its UTF-8 content,
     * so its size is known, then asks for its URI.
     */
    private Uri share(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), file.getName().getBytes(StandardCharsets.UTF_8));
        return FileProvider.getUriForFile(app(), AUTHORITY, file);
    }

    @Test
    public void filesUnderItsPathsGetReadableContentUris() throws Exception {
        // A nested path keeps its subdirectory under the files root.
        Uri statement = share(new File(app().getFilesDir(), "statements/nov.pdf"));
        assertEquals("content://" + AUTHORITY + "/files/statements/nov.pdf", statement.toString());
        Uri receipt = share(new File(app().getCacheDir(), "receipt.png"));
        assertEquals("content://" + AUTHORITY + "/cache/receipt.png", receipt.toString());
        try (Cursor c = app().getContentResolver().query(receipt, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("receipt.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // "receipt.png" is 11 bytes in UTF-8, which is the SIZE the provider must report.
            assertEquals(11, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A file outside the declared paths is refused.
        assertThrows(IllegalArgumentException.class, () -> share(new File(app().getDataDir(), "shared_prefs/x.xml")));
    }
}
