/*
 * Stand-in for the QR code scanner library's QrCodeActivity, which no registry here serves. There
 * is no camera: a field takes the text the camera would read, and Done returns it as the result
 * extra "com.blikoon.qrcodescanner.got_qr_scan_relult"; Back returns RESULT_CANCELED.
 */
package com.blikoon.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QrCodeActivity extends Activity {
    public static final String RESULT_EXTRA = "com.blikoon.qrcodescanner.got_qr_scan_relult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText scanned = new EditText(this);
        scanned.setHint("Text on the QR code");
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library fills this extra from a camera scan; this stub returns whatever is
                // typed in the field, even empty text.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_EXTRA, scanned.getText().toString()));
                finish();
            }
        });
        layout.addView(scanned);
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
