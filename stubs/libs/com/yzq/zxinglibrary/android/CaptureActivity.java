// Stand-in for the QR library's camera scanner com.yzq.zxinglibrary.android.CaptureActivity (the library
// is not served, and a camera is a device that is not here). It scans nothing: started with an
// intent that carries the text to report in the "codedContent" extra (as a test puts it there), it
// finishes at once with RESULT_OK and that text in the "codedContent" extra of its result, as the
// real scanner returns what it read; started without one, it finishes with RESULT_CANCELED, as when
// the user leaves the scanner.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("codedContent");
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
