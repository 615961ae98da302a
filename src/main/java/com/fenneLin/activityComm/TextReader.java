/*
 * open starts the reader through ActivityNavigator with the given bundle. onCreate reads the whole
 * file into memory, decodes it as UTF-8, and shows it in a scrolling TextView. If reading fails,
 * the exception's message is shown in place of the text.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenneLin.activityManager.ActivityNavigator;

import java.io.File;
import java.io.FileInputStream;

/**
 * The reader: shows the text of the file in the "filename" extra.
 */
public class TextReader extends Activity {

    public static void open(Bundle bundle) {
        ActivityNavigator.getInstance().start(TextReader.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("filename"));
        setTitle(file.getName());
        TextView textView = new TextView(this);
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized to the file length, and the int cast limits it to files under 2
            // GB.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                // read may return fewer bytes than asked, so the loop continues until the buffer
                // is full.
                read += in.read(bytes, read, bytes.length - read);
            }
            in.close();
            textView.setText(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            // A missing or unreadable file shows its error message instead of text.
            textView.setText(e.getMessage());
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
